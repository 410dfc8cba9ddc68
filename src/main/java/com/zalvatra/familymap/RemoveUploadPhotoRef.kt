package com.zalvatra.familymap

/**
 * Passes the string unchanged to removeUploadPhoto on the held view model.
 */
class RemoveUploadPhotoRef(private val receiver: MainViewModel): (String) -> Unit {
    override fun invoke(p1: String) {
        receiver.removeUploadPhoto(p1)
    }
}
