/*
 * Immutable snapshot of the assistant screen that AssistantViewModel publishes through a state
 * flow. Each change produces a new copy.
 */
package com.zalvatra.familymap

import com.zalvatra.familymap.data.ai.AiItineraryDraftDto
import com.zalvatra.familymap.data.ai.AiSourceDto
import com.zalvatra.familymap.data.ai.LocalAiConversation
import com.zalvatra.familymap.data.ai.LocalAiMessage

/**
 * Failure paths set errorMessage and showRetry = true together. isStreaming tracks the chat and
 * isSavingDraft tracks the draft save, so the two are reported separately.
 */
data class AssistantUiState(
    val isStreaming: Boolean = false,
    val streamStatus: String? = null,
    val errorMessage: String? = null,
    val messages: List<LocalAiMessage> = emptyList(),
    val recentConversations: List<LocalAiConversation> = emptyList(),
    val itineraryDraft: AiItineraryDraftDto? = null,
    val sources: List<AiSourceDto> = emptyList(),
    val savedItineraryId: String? = null,
    val isUnauthorized: Boolean = false,
    val selectedItineraryId: String? = null,
    val selectedItineraryTitle: String? = null,
    val isSavingDraft: Boolean = false,
    val showRetry: Boolean = false,
)
