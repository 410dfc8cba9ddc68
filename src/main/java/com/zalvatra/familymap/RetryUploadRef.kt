package com.zalvatra.familymap

/**
 * Calls retryUpload on every invocation; nothing here guards against repeats.
 */
class RetryUploadRef(private val receiver: MainViewModel): () -> Unit {
    override fun invoke() {
        receiver.retryUpload()
    }
}
