package com.zalvatra.familymap.ui.assistant

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import kotlin.jvm.internal.Lambda

class AiAssistantScreenChatComposerItem(
    private val items: List<AssistantSuggestion>,
    private val isStreaming: Boolean,
    private val onSuggestion: (AssistantSuggestion) -> Unit,
) : Lambda<Unit>(4) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
            val suggestion = items[index]
            // Chips are disabled while streaming. Each click sends the suggestion read at this
            // index.
            SuggestionChip(suggestion, !isStreaming) { onSuggestion(suggestion) }
        }
}
