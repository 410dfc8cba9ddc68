package com.zalvatra.familymap

/**
 * Passes the string unchanged to deletePhoto; no confirmation step here.
 */
class DeletePhotoRef(private val receiver: MainViewModel): (String) -> Unit {
    override fun invoke(p1: String) {
        receiver.deletePhoto(p1)
    }
}
