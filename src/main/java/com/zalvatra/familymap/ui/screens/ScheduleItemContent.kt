package com.zalvatra.familymap.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.zalvatra.familymap.ui.model.UiItinerary

@Composable
private fun ScheduleItemContent(
    items: List<UiItinerary>,
    actions: ScheduleScreenActions,
    scope: LazyItemScope,
    index: Int,
) {
    // An index outside items throws; it must come from the same list.
    val itinerary = items[index]
    // ScheduleContentInset is called with the lazy item scope as receiver.
    with(scope) {
        ScheduleContentInset {
            ScheduleContentLambda(itinerary, actions)
        }
    }
}
