package com.zalvatra.familymap.ui.assistant

import kotlin.jvm.internal.Lambda

class AiAssistantScreenChatComposerKey(
    private val key: (AssistantSuggestion) -> Any,
    private val items: List<AssistantSuggestion>,
) : Lambda<Any>(1), (Int) -> Any {
    /**
     * Maps a list index to its suggestion's key; index must be within items.
     */
    override operator fun invoke(index: Int): Any = key(items[index])
}
