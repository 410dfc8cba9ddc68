package com.zalvatra.familymap.ui.assistant

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.zalvatra.familymap.AssistantUiState

internal class AiAssistantScreenChatRetry(private val state: AssistantUiState, private val onRetryFailure: () -> Unit) {
    @Composable
    operator fun LazyItemScope.invoke() {
            // A null callback is passed when state.showRetry is false.
            InlineError(if (state.showRetry) onRetryFailure else null)
        }
}
