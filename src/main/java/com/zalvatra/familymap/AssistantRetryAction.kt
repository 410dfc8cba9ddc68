/*
 * Says which failed assistant operation a retry should repeat: a chat request or a draft save.
 */
package com.zalvatra.familymap

sealed interface AssistantRetryAction {
    data class Chat(val request: AssistantRetryRequest) : AssistantRetryAction
    data class SaveDraft(val clientRequestId: String) : AssistantRetryAction
}
