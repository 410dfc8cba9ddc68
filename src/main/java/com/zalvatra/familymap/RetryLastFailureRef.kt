package com.zalvatra.familymap

/**
 * Calls retryLastFailure on the assistant view model each time it runs.
 */
class RetryLastFailureRef(private val receiver: AssistantViewModel): () -> Unit {
    override fun invoke() {
        receiver.retryLastFailure()
    }
}
