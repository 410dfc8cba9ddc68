package com.zalvatra.familymap

import android.net.Uri

/**
 * Passes the list as given, empty included, to selectUploadPhotos.
 */
class SelectUploadPhotosRef(private val receiver: MainViewModel): (List<Uri>) -> Unit {
    override fun invoke(p1: List<Uri>) {
        receiver.selectUploadPhotos(p1)
    }
}
