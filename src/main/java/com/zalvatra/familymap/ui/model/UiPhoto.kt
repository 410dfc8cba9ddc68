/*
 * Holds one photo for display, with optional capture time, place name and GPS coordinates.
 */
package com.zalvatra.familymap.ui.model

data class UiPhoto(
    val id: String,
    val thumbUrl: String,
    val fileUrl: String,
    val takenAt: String?,
    val placeName: String? = null,
    val gpsLat: Double? = null,
    val gpsLng: Double? = null,
)
