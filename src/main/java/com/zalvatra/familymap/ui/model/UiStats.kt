/*
 * Carries aggregate counts and highlight values for a statistics display as one immutable value.
 */
package com.zalvatra.familymap.ui.model

/**
 * Every field has a default, so UiStats() gives zero counts, null optional values and empty lists.
 */
data class UiStats(
    val tripCount: Int = 0,
    val placeCount: Int = 0,
    val photoCount: Int = 0,
    val regionCount: Int = 0,
    val topCategory: String? = null,
    val topRegion: String? = null,
    val categoryCounts: List<Pair<String, Int>> = emptyList(),
    val topPlaceName: String? = null,
    val topPlaceRating: Int? = null,
    val topPlaceTripTitle: String? = null,
    val topPlacePhotoUrl: String? = null,
    val firstTripStartDate: String? = null,
    val statisticsYear: Int? = null,
    val monthlyTripCounts: List<Pair<Int, Int>> = emptyList(),
)
