package com.zalvatra.familymap.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zalvatra.familymap.ui.components.FamilyMapPaperBackground
import com.zalvatra.familymap.ui.schedule.ScheduleUiState
import com.zalvatra.familymap.ui.theme.ScheduleEditorDetailTokens
import com.zalvatra.familymap.ui.theme.SharedScreenTokens

@Composable
private fun ScheduleEditor(
    state: ScheduleUiState,
    actions: ScheduleScreenActions,
    onCancelRequested: () -> Unit,
    onAssistantRequested: () -> Unit
) {
    // Throws if no editor is open, so this screen must only be shown while state.editor is set.
    val editor = requireNotNull(state.editor)
    // An out-of-range selected day gives null, and the stops item is then left out instead of
    // crashing.
    val selectedDay = editor.days.getOrNull(state.selectedEditorDay)
    // The search section starts open when a query or results already exist.
    var showSearch by rememberSaveable(editor.id) {
        // Keyed on editor.id, so opening a different schedule re-evaluates this; the value also
        // survives configuration changes.
        mutableStateOf(state.searchQuery.isNotBlank() || state.searchResults.isNotEmpty())
    }

    FamilyMapPaperBackground {
        Column(Modifier.fillMaxSize()) {
            ScheduleEditorHeader(
                editor.id == null,
                state.isSaving,
                onCancelRequested,
                actions.onSave
            )
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .imePadding(),
                contentPadding = PaddingValues(
                    start = ScheduleEditorDetailTokens.screenHorizontal,
                    top = 0.dp,
                    end = ScheduleEditorDetailTokens.screenHorizontal,
                    bottom = SharedScreenTokens.floatingContentBottom
                ),
                verticalArrangement = Arrangement.spacedBy(ScheduleEditorDetailTokens.contentGap)
            ) {
                item(key = "editor-ai") {
                    ScheduleEditorAiItem(onAssistantRequested = onAssistantRequested)
                }
                item(key = "editor-info") {
                    ScheduleEditorInfoItem(
                        editor = editor,
                        actions = actions
                    )
                }
                item(key = "editor-day-tabs") {
                    ScheduleEditorDayTabs(
                        editor = editor,
                        state = state,
                        actions = actions
                    )
                }
                selectedDay?.let { day ->
                    item(key = "editor-stops-${day.id ?: day.date}") {
                        ScheduleEditorStops(day, actions, state)
                    }
                }
                item(key = "editor-search-toggle") {
                    ScheduleEditorSearchToggle(
                        isExpanded = showSearch,
                        onToggle = { showSearch = !showSearch }
                    )
                }
                if (showSearch) {
                    item(key = "editor-search-field") {
                        ScheduleEditorSearchField(
                            state = state,
                            actions = actions
                        )
                    }
                    // Lazy list keys must be unique, so duplicate place ids in the results would
                    // throw.
                    items(items = state.searchResults, key = { it.id }) { place ->
                        ScheduleEditorSearchResult(place, actions)
                    }
                }
            }
        }
        // Comes after the Column, so the notice is drawn over the list rather than pushing it
        // down.
        ScheduleNotice(
            state.error,
            state.message,
            null,
            actions.onMessageDismissed,
            Modifier.align(Alignment.TopCenter)
        )
    }
}
