package com.zalvatra.familymap.map

private class MapTripCarouselKey(
    private val key: (MapTripSummary) -> Any,
    private val items: List<MapTripSummary>
) : (Int) -> Any {

    /**
     * Index must lie within items; returns the key of the trip at that index.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
