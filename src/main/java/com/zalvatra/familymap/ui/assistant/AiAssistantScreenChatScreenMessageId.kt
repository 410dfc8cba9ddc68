package com.zalvatra.familymap.ui.assistant

import com.zalvatra.familymap.data.ai.LocalAiMessage
import kotlin.jvm.internal.PropertyReference1Impl

internal object AiAssistantScreenChatScreenMessageId : PropertyReference1Impl(
    LocalAiMessage::class.java,
    "id",
    "getId()Ljava/lang/String;",
    0,
) {
    /**
     * Reads LocalAiMessage.id; any other receiver type throws ClassCastException.
     */
    override fun get(receiver: Any?): Any? = (receiver as LocalAiMessage).id
}
