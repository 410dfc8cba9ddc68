package com.zalvatra.familymap.ui.assistant

import kotlin.jvm.internal.Lambda

/**
 * Returns null for every suggestion, so all chips share one content type.
 */
object AiAssistantScreenChatComposerNoContentType : Lambda<Any?>(1), (AssistantSuggestion) -> Any? {
    override operator fun invoke(it: AssistantSuggestion): Any? = null
}
