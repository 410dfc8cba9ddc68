package com.zalvatra.familymap

/**
 * Every invoke calls submitUpload again; nothing here blocks repeat calls.
 */
class SubmitUploadRef(private val receiver: MainViewModel): () -> Unit {
    override fun invoke() {
        receiver.submitUpload()
    }
}
