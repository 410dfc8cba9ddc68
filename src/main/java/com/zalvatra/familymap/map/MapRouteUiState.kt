/*
 * Holds the route screen's state: the itinerary, the selected day, loading and error status, and
 * the path with its distance and duration. The defaults describe an empty screen with day index 0
 * and zero totals.
 */
package com.zalvatra.familymap.map

import com.zalvatra.familymap.data.model.CoordinateDto
import com.zalvatra.familymap.ui.model.UiItinerary

data class MapRouteUiState(
    val itinerary: UiItinerary? = null,
    val selectedDayIndex: Int = 0,
    val isLoading: Boolean = false,
    val path: List<CoordinateDto> = emptyList(),
    val distanceMeters: Double = 0.0,
    val durationMillis: Double = 0.0,
    val errorMessage: String? = null,
)
