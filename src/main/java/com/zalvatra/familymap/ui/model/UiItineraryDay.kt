/*
 * One dated day of an itinerary, with its position and stops.
 */
package com.zalvatra.familymap.ui.model

data class UiItineraryDay(
    val id: String? = null,
    val date: String,
    val position: Int,
    val summary: String? = null,
    val stops: List<UiItineraryStop> = emptyList()
)
