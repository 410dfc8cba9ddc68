package com.zalvatra.familymap.ui.assistant

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.zalvatra.familymap.AssistantUiState
import com.zalvatra.familymap.data.ai.AiItineraryDraftDto

internal class AiAssistantScreenChatDraft(
    private val draft: AiItineraryDraftDto,
    private val state: AssistantUiState,
    private val onSaveDraft: () -> Unit,
    private val onPreviewMap: (AiItineraryDraftDto) -> Unit,
) {
    /**
     * draft and state are fixed at construction; isSavingDraft is read from that state whenever
     * this item composes.
     */
    @Composable
    operator fun LazyItemScope.invoke() =
            ItineraryDraftCard(draft, state.isSavingDraft, onSaveDraft, onPreviewMap)
}
