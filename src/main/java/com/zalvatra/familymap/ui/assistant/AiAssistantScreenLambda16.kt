package com.zalvatra.familymap.ui.assistant

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import com.zalvatra.familymap.AssistantUiState

/**
 * Holds every argument of aiAssistantScreenLambda16 so the call can run again with a new composer.
 * changed is the stored flag value and changedFlags the fresh one.
 */
class AiAssistantScreenLambda16(
    private val state: AssistantUiState,
    private val onSendSuggestion: () -> Unit,
    private val content: @Composable () -> Unit,
    private val onMessageListReady: () -> Unit,
    private val onAction: () -> Unit,
    private val onClearMessages: () -> Unit,
    private val onValueChange: (Float) -> Unit,
    private val onExtraAction: () -> Unit,
    private val changed: Int,
) : (Composer, Int) -> Unit {
    /**
     * Forwards the captured values in declaration order, then the composer and changedFlags.
     */
    override fun invoke(composer: Composer, changedFlags: Int): Unit = aiAssistantScreenLambda16(
        state,
        onSendSuggestion,
        content,
        onMessageListReady,
        onAction,
        onClearMessages,
        onValueChange,
        onExtraAction,
        changed,
        composer,
        changedFlags,
    )
}
