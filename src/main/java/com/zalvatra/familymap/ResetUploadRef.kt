package com.zalvatra.familymap

/**
 * Wraps resetUpload; keeps the view model referenced while this is held.
 */
class ResetUploadRef(private val receiver: MainViewModel): () -> Unit {
    override fun invoke() {
        receiver.resetUpload()
    }
}
