/*
 * Carries one trip record for kotlinx serialization: dates and timestamps stay as plain strings,
 * and placeCount is a separate value from the places list.
 */
package com.zalvatra.familymap.data.model

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing when decoding; all others are required.
 */
@Serializable
data class TripDto(
    val id: String,
    val title: String,
    val startDate: String,
    val endDate: String,
    val region: String,
    val rating: Int? = null,
    val review: String? = null,
    val coverPhotoId: String? = null,
    val createdAt: String,
    val updatedAt: String,
    val coverPhoto: PhotoDto? = null,
    val placeCount: Int = 0,
    val places: List<PlaceDto> = emptyList()
)
