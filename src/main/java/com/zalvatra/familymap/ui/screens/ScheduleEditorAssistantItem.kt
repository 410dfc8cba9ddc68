package com.zalvatra.familymap.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Wraps the AI card as a lazy-list item.
 */
internal class ScheduleEditorAssistantItem(
    private val onAssistantRequested: () -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        ScheduleEditorAiCard(onAssistantRequested)
    }
}
