package com.zalvatra.familymap.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.zalvatra.familymap.ui.model.UiItinerary
import com.zalvatra.familymap.ui.model.UiItineraryDay
import com.zalvatra.familymap.ui.schedule.ScheduleUiState
import com.zalvatra.familymap.ui.theme.ScheduleEditorDetailTokens
import com.zalvatra.familymap.ui.theme.SharedScreenTokens
import com.zalvatra.familymap.ui.theme.ink
import com.zalvatra.familymap.ui.theme.terracotta

/**
 * Read-only trip detail. Its BoxScope receiver lets the spinner and notice be aligned over the
 * column instead of stacking inside it.
 */
internal class ScheduleDetailContent(
    private val state: ScheduleUiState,
    private val actions: ScheduleScreenActions,
    private val itinerary: UiItinerary,
    private val onAssistantRequested: (UiItinerary) -> Unit,
    private val onMapRequested: (UiItinerary) -> Unit,
    private val selectedDayIndex: MutableIntState,
    private val selectedDay: UiItineraryDay?,
    private val displayNotes: String?,
    private val showCompleteDialog: MutableState<Boolean>,
    private val showDeleteDialog: MutableState<Boolean>,
) {
    @Composable
    operator fun BoxScope.invoke() {
        Column(Modifier.fillMaxSize()) {
            ScheduleDetailHeader(
                itinerary = itinerary,
                onBack = actions.onBack,
                onAssistantClick = onAssistantRequested,
            )
            ScheduleDetailActions(
                itinerary = itinerary,
                onOpenInMaps = onMapRequested,
                onBeginEdit = actions.onBeginEdit,
            )
            if (itinerary.days.isNotEmpty()) {
                ScheduleDayTabs(
                    days = itinerary.days,
                    selectedIndex = selectedDayIndex.intValue,
                    onSelected = { selectedDayIndex.intValue = it },
                    enabled = false,
                    indicatorColor = ink,
                    modifier = Modifier.padding(
                        start = ScheduleEditorDetailTokens.screenHorizontal,
                        end = ScheduleEditorDetailTokens.screenHorizontal,
                        bottom = ScheduleEditorDetailTokens.detailTabsBottom,
                    ),
                )
            }
            // weight(1f) gives the list the height left by the header, actions and tabs. The
            // bottom padding keeps the last item clear of floating content.
            LazyColumn(
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(
                    start = ScheduleEditorDetailTokens.timelineHorizontal,
                    top = ScheduleEditorDetailTokens.timelineTop,
                    end = ScheduleEditorDetailTokens.timelineHorizontal,
                    bottom = SharedScreenTokens.detailFloatingContentBottom,
                ),
                verticalArrangement = Arrangement.spacedBy(ScheduleEditorDetailTokens.contentGap),
            ) {
                // The key falls back to the date when the day's id is null. A null selected day
                // gets one unkeyed placeholder item instead.
                selectedDay?.let { day ->
                    item(key = "selected-day-${day.id ?: day.date}") {
                        ScheduleSelectedDayItem(day = day, selectedDayIndex = selectedDayIndex)
                    }
                } ?: item { ScheduleEmptyDayItem() }
                // The gap is added only when something follows it: notes, or the complete/delete
                // items of an unfinished trip. Keep this in step with the two blocks below.
                if (displayNotes != null || itinerary.isCompleted.not()) {
                    item(key = "detail-secondary-gap") { ScheduleDetailSecondaryGap() }
                }
                displayNotes?.let { notes ->
                    item(key = "schedule-notes") { ScheduleNotesItem(notes) }
                }
                // Completed trips offer neither completing nor deleting.
                if (itinerary.isCompleted.not()) {
                    item(key = "complete-trip") {
                        ScheduleCompleteTripItem(state, showCompleteDialog)
                    }
                    item(key = "delete-trip") {
                        ScheduleDeleteTripItem(showDeleteDialog)
                    }
                }
            }
        }
        // Declared after the column, so it draws on top. It shows while saving or loading.
        if (state.isSaving || state.isLoading) {
            CircularProgressIndicator(Modifier.align(Alignment.Center), color = terracotta)
        }
        // Last child, so it overlays everything at the top edge.
        ScheduleNotice(
            error = state.error,
            message = state.message,
            onRefresh = actions.onRefresh,
            onMessageDismissed = actions.onMessageDismissed,
            modifier = Modifier.align(Alignment.TopCenter),
        )
    }
}
