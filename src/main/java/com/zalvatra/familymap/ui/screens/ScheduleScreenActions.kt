/*
 * Bundles the schedule screen's event callbacks into one value, so a caller supplies every handler
 * for refreshing, selecting, editing itineraries, searching places, changing stops, saving,
 * deleting and dismissing messages together.
 */
package com.zalvatra.familymap.ui.screens

import com.zalvatra.familymap.ui.model.UiItineraryStop
import com.zalvatra.familymap.ui.model.UiNaverPlace
import com.zalvatra.familymap.ui.schedule.ItineraryEditorDraft

/**
 * As a data class, its equality compares every lambda property, and lambdas usually compare by
 * identity, so newly created lambdas make an unequal instance even when they behave the same.
 */
data class ScheduleScreenActions(
    val onRefresh: () -> Unit,
    val onSelect: (String?) -> Unit,
    val onBack: () -> Unit,
    val onBeginCreate: () -> Unit,
    val onBeginEdit: () -> Unit,
    val onCancelEdit: () -> Unit,
    val onDraftChanged: (ItineraryEditorDraft) -> Unit,
    val onDatesChanged: (String, String) -> Unit,
    val onDaySelected: (Int) -> Unit,
    val onSearchQueryChanged: (String) -> Unit,
    val onSearch: () -> Unit,
    val onPlaceAdded: (UiNaverPlace) -> Unit,
    val onStopChanged: (Int, Int, UiItineraryStop) -> Unit,
    val onStopRemoved: (Int, Int) -> Unit,
    val onStopMoved: (Int, Int, Int) -> Unit,
    val onSave: () -> Unit,
    val onDelete: () -> Unit,
    val onComplete: (Set<String>) -> Unit,
    val onMessageDismissed: () -> Unit,
)
