package com.zalvatra.familymap

/**
 * Passes the string unchanged to deletePlace; no confirmation step here.
 */
class DeletePlaceRef(private val receiver: MainViewModel): (String) -> Unit {
    override fun invoke(p1: String) {
        receiver.deletePlace(p1)
    }
}
