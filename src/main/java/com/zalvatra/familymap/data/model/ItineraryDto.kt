/*
 * Holds one itinerary and its nested days as a kotlinx.serialization data type.
 */
package com.zalvatra.familymap.data.model

import kotlinx.serialization.Serializable

/**
 * Only notes, completedTripId and days may be missing when decoding, which yields null or an empty
 * list; every other field must be present.
 */
@Serializable
data class ItineraryDto(
    val id: String,
    val title: String,
    val region: String,
    val startDate: String,
    val endDate: String,
    val status: String,
    val version: Int,
    val notes: String? = null,
    val completedTripId: String? = null,
    val createdAt: String,
    val updatedAt: String,
    val days: List<ItineraryDayDto> = emptyList()
)
