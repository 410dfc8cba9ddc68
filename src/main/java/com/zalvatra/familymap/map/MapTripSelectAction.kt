package com.zalvatra.familymap.map

/**
 * Click handler bound to one trip; each call reports that trip's id.
 */
private class MapTripSelectAction(
    private val onTripSelected: (String) -> Unit,
    private val trip: MapTripSummary
) : () -> Unit {

    override fun invoke() {
        onTripSelected(trip.id)
    }
}
