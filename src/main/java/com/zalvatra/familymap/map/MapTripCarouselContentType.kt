package com.zalvatra.familymap.map

private class MapTripCarouselContentType(
    private val contentType: (MapTripSummary) -> Any?,
    private val items: List<MapTripSummary>
) : (Int) -> Any? {

    /**
     * Same index lookup as the key; the result may be null.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
