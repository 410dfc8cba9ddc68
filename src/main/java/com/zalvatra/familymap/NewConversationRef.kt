package com.zalvatra.familymap

/**
 * Calls newConversation on the assistant view model; no confirmation here.
 */
class NewConversationRef(private val receiver: AssistantViewModel): () -> Unit {
    override fun invoke() {
        receiver.newConversation()
    }
}
