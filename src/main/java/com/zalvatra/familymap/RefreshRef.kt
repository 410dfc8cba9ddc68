package com.zalvatra.familymap

/**
 * Calls MainViewModel.refresh on every invoke; repeated taps reach it repeatedly.
 */
class RefreshRef(private val receiver: MainViewModel): () -> Unit {
    override fun invoke() {
        receiver.refresh()
    }
}
