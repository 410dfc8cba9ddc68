/*
 * Carries one photo's metadata and its file and thumbnail URLs for kotlinx.serialization mapping.
 */
package com.zalvatra.familymap.data.model

import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be absent from input; decoding fails if any property without a
 * default is missing.
 */
@Serializable
data class PhotoDto(
    val id: String,
    val originalName: String,
    val mimeType: String,
    val sizeBytes: Int,
    val width: Int? = null,
    val height: Int? = null,
    val takenAt: String? = null,
    val takenAtOffset: Int? = null,
    val dateAccuracy: String? = null,
    val gpsLat: Double? = null,
    val gpsLng: Double? = null,
    val gpsFromExif: Boolean = false,
    val tripId: String? = null,
    val placeId: String? = null,
    val createdAt: String,
    val fileUrl: String,
    val thumbUrl: String
)
