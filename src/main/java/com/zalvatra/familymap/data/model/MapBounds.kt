/*
 * Holds a longitude/latitude box, rejecting inverted ranges when built, and renders it as one
 * comma-separated string.
 */
package com.zalvatra.familymap.data.model

data class MapBounds(
    val minLng: Double,
    val minLat: Double,
    val maxLng: Double,
    val maxLat: Double,
) {
    init {
        require(minLng <= maxLng) { "minLng must be <= maxLng" }
        require(minLat <= maxLat) { "minLat must be <= maxLat" }
    }

    /**
     * Example: bounds (1, 2, 3, 4) give "1.0,2.0,3.0,4.0".
     */
    fun asApiValue(): String = listOf(minLng, minLat, maxLng, maxLat).joinToString(",")
}
