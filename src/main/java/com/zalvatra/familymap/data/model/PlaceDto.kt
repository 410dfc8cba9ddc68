/*
 * Holds one visited place as a serializable record: coordinates, visit date, category, and an
 * optional rating, review, trip link and photo list.
 */
package com.zalvatra.familymap.data.model

import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be missing from the input; a missing property without a default,
 * such as lat, makes decoding fail.
 */
@Serializable
data class PlaceDto(
    val id: String,
    val name: String,
    val address: String? = null,
    val lat: Double,
    val lng: Double,
    val visitDate: String,
    val visitTime: String? = null,
    val category: String,
    val rating: Int? = null,
    val review: String? = null,
    val tripId: String? = null,
    val createdAt: String,
    val updatedAt: String,
    val photos: List<PhotoDto> = emptyList(),
    val trip: TripReferenceDto? = null
)
