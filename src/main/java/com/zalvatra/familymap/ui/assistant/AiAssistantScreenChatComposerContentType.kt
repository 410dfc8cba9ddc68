package com.zalvatra.familymap.ui.assistant

import kotlin.jvm.internal.Lambda

class AiAssistantScreenChatComposerContentType(
    private val contentType: (AssistantSuggestion) -> Any?,
    private val items: List<AssistantSuggestion>,
) : Lambda<Any?>(1), (Int) -> Any? {
    /**
     * Index must lie in items; the result is contentType of that suggestion.
     */
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
