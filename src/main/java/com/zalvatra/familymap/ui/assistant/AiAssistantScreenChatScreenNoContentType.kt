package com.zalvatra.familymap.ui.assistant

import com.zalvatra.familymap.data.ai.LocalAiMessage
import kotlin.jvm.internal.Lambda

/**
 * Returns null for every message, so all messages share one content type.
 */
object AiAssistantScreenChatScreenNoContentType : Lambda<Any?>(1), (LocalAiMessage) -> Any? {
    override operator fun invoke(it: LocalAiMessage): Any? = null
}
