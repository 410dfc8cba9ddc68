/*
 * Serializable itinerary day for writing, where id defaults to null and stops are write models,
 * empty by default.
 */
package com.zalvatra.familymap.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ItineraryDayWriteDto(
    val id: String? = null,
    val date: String,
    val position: Int,
    val summary: String? = null,
    val stops: List<ItineraryStopWriteDto> = emptyList(),
)
