package com.zalvatra.familymap

/**
 * Forwards to MainViewModel.loadImage; must be invoked from a coroutine.
 */
class LoadImageRef(private val receiver: MainViewModel): suspend (String) -> ByteArray {
    override suspend operator fun invoke(p1: String) = receiver.loadImage(p1)
}
