package com.zalvatra.familymap.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.zalvatra.familymap.ui.schedule.ItineraryEditorDraft

/**
 * Lazy-list item for the editor info card. It passes the draft plus only the draft and date change
 * callbacks from actions.
 */
internal class ScheduleEditorInfoItem(
    private val draft: ItineraryEditorDraft,
    private val actions: ScheduleScreenActions,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        ScheduleEditorInfoCard(
            draft = draft,
            onDraftChanged = actions.onDraftChanged,
            onDatesChanged = actions.onDatesChanged,
        )
    }
}
