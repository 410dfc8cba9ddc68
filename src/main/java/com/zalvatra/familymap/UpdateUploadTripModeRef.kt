package com.zalvatra.familymap

import com.zalvatra.familymap.data.upload.UploadTripMode

/**
 * Forwards the chosen mode to updateUploadTripMode on the view model.
 */
class UpdateUploadTripModeRef(private val receiver: MainViewModel): (UploadTripMode) -> Unit {
    override fun invoke(p1: UploadTripMode) {
        receiver.updateUploadTripMode(p1)
    }
}
