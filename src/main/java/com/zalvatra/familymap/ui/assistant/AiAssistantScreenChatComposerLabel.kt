package com.zalvatra.familymap.ui.assistant

import kotlin.jvm.internal.PropertyReference1Impl

internal object AiAssistantScreenChatComposerLabel : PropertyReference1Impl(
    AssistantSuggestion::class.java,
    "label",
    "getLabel()Ljava/lang/String;",
    0,
) {
    /**
     * Reads AssistantSuggestion.label; any other receiver type throws ClassCastException.
     */
    override fun get(receiver: Any?): Any? = (receiver as AssistantSuggestion).label
}
