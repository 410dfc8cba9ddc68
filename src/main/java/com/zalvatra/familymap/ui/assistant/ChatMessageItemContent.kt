package com.zalvatra.familymap.ui.assistant

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.zalvatra.familymap.data.ai.LocalAiMessage

/**
 * Lazy-list row content that draws the message at the given index as a bubble.
 */
class ChatMessageItemContent(
    private val items: List<LocalAiMessage>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val message = items[index]
        MessageBubble(message = message)
    }
}
