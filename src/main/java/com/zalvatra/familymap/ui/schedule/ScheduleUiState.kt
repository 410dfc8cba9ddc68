/*
 * Holds one immutable snapshot of the schedule screen: progress flags, optional error and message
 * text, itinerary lists with a selection, an editor draft beside a baseline draft, and place
 * search state.
 */
package com.zalvatra.familymap.ui.schedule

import com.zalvatra.familymap.ui.model.UiItinerary
import com.zalvatra.familymap.ui.model.UiNaverPlace

/**
 * Defaults describe a fresh screen that is still loading, with nothing selected, no editor open,
 * day index zero and an empty search; every field is val, so changes need copy.
 */
data class ScheduleUiState(
    val isLoading: Boolean = true,
    val isSaving: Boolean = false,
    val isSearching: Boolean = false,
    val error: String? = null,
    val message: String? = null,
    val itineraries: List<UiItinerary> = emptyList(),
    val upcomingItineraries: List<UiItinerary> = emptyList(),
    val pastItineraries: List<UiItinerary> = emptyList(),
    val selected: UiItinerary? = null,
    val editor: ItineraryEditorDraft? = null,
    val editorBaseline: ItineraryEditorDraft? = null,
    val selectedEditorDay: Int = 0,
    val searchQuery: String = "",
    val searchResults: List<UiNaverPlace> = emptyList(),
    val memoryRefreshSignal: Int = 0,
)
