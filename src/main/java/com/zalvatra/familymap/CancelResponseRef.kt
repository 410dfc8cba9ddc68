package com.zalvatra.familymap

/**
 * Targets AssistantViewModel.cancelResponse, not the main view model.
 */
class CancelResponseRef(private val receiver: AssistantViewModel): () -> Unit {
    override fun invoke() {
        receiver.cancelResponse()
    }
}
