/*
 * Bundles a list of photos with a title, meta text, key and optional trip.
 */
package com.zalvatra.familymap.ui.screens

import com.zalvatra.familymap.ui.model.UiPhoto

data class GalleryPhotoGroup(
    val stableKey: String,
    val photos: List<UiPhoto>,
    val title: String,
    val meta: String,
    val tripId: String? = null
)
