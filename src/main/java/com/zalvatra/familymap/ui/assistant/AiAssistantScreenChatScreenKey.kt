package com.zalvatra.familymap.ui.assistant

import com.zalvatra.familymap.data.ai.LocalAiMessage
import kotlin.jvm.internal.Lambda

class AiAssistantScreenChatScreenKey(
    private val key: (LocalAiMessage) -> Any,
    private val items: List<LocalAiMessage>,
) : Lambda<Any>(1), (Int) -> Any {
    /**
     * Looks up the message at index and returns its key; index must be within items.
     */
    override operator fun invoke(index: Int): Any = key(items[index])
}
