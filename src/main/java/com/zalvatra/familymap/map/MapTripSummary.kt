package com.zalvatra.familymap.map

/**
 * Private to this file; rating and thumbnailUrl are null when absent.
 */
private data class MapTripSummary(
    val id: String,
    val title: String,
    val placeCount: Int,
    val month: String,
    val rating: Double?,
    val thumbnailUrl: String?,
)
