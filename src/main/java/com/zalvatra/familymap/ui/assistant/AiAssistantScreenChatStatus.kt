package com.zalvatra.familymap.ui.assistant

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.zalvatra.familymap.AssistantUiState

internal class AiAssistantScreenChatStatus(private val state: AssistantUiState) {
    @Composable
    operator fun LazyItemScope.invoke() {
            // Falls back to a fixed text when streamStatus is null; both pass through
            // displayAssistantText.
            StatusRow(
                displayAssistantText(
                    state.streamStatus
                        ?: "\ub2f5\ubcc0\uc744 \uc815\ub9ac\ud558\uace0 \uc788\uc5b4\uc694",
                ),
            )
        }
}
