/*
 * Holds one itinerary with its dated days and their stops; derived properties give the total stop
 * count and completion flag.
 */
package com.zalvatra.familymap.ui.model

data class UiItinerary(
    val id: String,
    val title: String,
    val region: String,
    val startDate: String,
    val endDate: String,
    val status: String,
    val version: Int,
    val notes: String? = null,
    val completedTripId: String? = null,
    val days: List<UiItineraryDay> = emptyList()
) {
    /**
     * Adds up the stops across all days, giving 0 when days is empty.
     */
    val stopCount: Int get() = days.sumOf { it.stops.size }
    val isCompleted: Boolean get() = status == "COMPLETED"
}
