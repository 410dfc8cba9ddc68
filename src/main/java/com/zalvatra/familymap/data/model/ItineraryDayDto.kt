/*
 * Serializable itinerary day with date, position, optional summary and stops, which default to
 * empty when missing.
 */
package com.zalvatra.familymap.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ItineraryDayDto(
    val id: String,
    val date: String,
    val position: Int,
    val summary: String? = null,
    val stops: List<ItineraryStopDto> = emptyList(),
)
