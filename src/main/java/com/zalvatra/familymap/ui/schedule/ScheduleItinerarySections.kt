/*
 * Holds itineraries as two separate lists, upcoming and past, in one value.
 */
package com.zalvatra.familymap.ui.schedule

import com.zalvatra.familymap.ui.model.UiItinerary

internal data class ScheduleItinerarySections(
    val upcoming: List<UiItinerary>,
    val past: List<UiItinerary>,
)
