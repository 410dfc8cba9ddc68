/*
 * Groups every callback the upload screen raises into one immutable value: photo picks and
 * removals, the media-location permission result, trip and cluster edits, and submit, retry and
 * reset.
 */
package com.zalvatra.familymap.ui.screens

import android.net.Uri
import com.zalvatra.familymap.data.upload.PhotoClusterDraft
import com.zalvatra.familymap.data.upload.TripDraft
import com.zalvatra.familymap.data.upload.UploadTripMode

/**
 * Data-class equality compares these lambdas, which usually match only by identity.
 */
data class UploadScreenActions(
    val onPhotosSelected: (List<Uri>) -> Unit,
    val onPhotoRemoved: (String) -> Unit,
    val onMediaLocationPermission: (Boolean) -> Unit,
    val onTripModeChanged: (UploadTripMode) -> Unit,
    val onTripDraftChanged: (TripDraft) -> Unit,
    val onExistingTripChanged: (String) -> Unit,
    val onClusterChanged: (PhotoClusterDraft) -> Unit,
    val onSubmit: () -> Unit,
    val onRetry: () -> Unit,
    val onReset: () -> Unit
)
