package com.zalvatra.familymap

/**
 * Passes the nullable string through, null included, to updateExistingUploadTrip.
 */
class UpdateExistingUploadTripRef(private val receiver: MainViewModel): (String?) -> Unit {
    override fun invoke(p1: String?) {
        receiver.updateExistingUploadTrip(p1)
    }
}
