package com.zalvatra.familymap

/**
 * Wraps AssistantViewModel.saveDraft as a plain zero-argument callback.
 */
class SaveDraftRef(private val receiver: AssistantViewModel): () -> Unit {
    override fun invoke() {
        receiver.saveDraft()
    }
}
