/*
 * Possible outcomes of a back press on the map; PassThrough means the map does not handle it.
 */
package com.zalvatra.familymap.map

enum class MapBackAction {
    ClosePlace,
    DismissItinerary,
    PassThrough,
}
