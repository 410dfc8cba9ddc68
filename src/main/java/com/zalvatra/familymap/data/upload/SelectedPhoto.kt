/*
 * Describes a photo chosen for upload, with GPS coordinates read through its optional source
 * metadata.
 */
package com.zalvatra.familymap.data.upload

import android.net.Uri
import java.time.Instant

data class SelectedPhoto(
    val clientPhotoId: String,
    val selectedUri: Uri,
    val streamUri: Uri,
    val displayName: String,
    val mimeType: String,
    val contentLength: Long,
    val lastModified: Long?,
    val sourceMeta: NativeSourceMetaDto?,
    val clusterTakenAt: Instant?,
    val metadataAccess: MetadataAccess,
) {
    val gpsLat: Double? get() = sourceMeta?.gpsLat
    val gpsLng: Double? get() = sourceMeta?.gpsLng
    /**
     * False when sourceMeta is null or either coordinate is missing.
     */
    val hasGps: Boolean get() = gpsLat != null && gpsLng != null
}
