/*
 * Holds aggregate counts, region and time breakdowns and optional average ratings as a
 * kotlinx.serialization data class.
 */
package com.zalvatra.familymap.data.model

import kotlinx.serialization.Serializable

/**
 * Only the two average ratings have defaults, so only they may be absent when decoding; any other
 * missing field makes decoding fail.
 */
@Serializable
data class StatsDto(
    val tripCount: Int,
    val placeCount: Int,
    val photoCount: Int,
    val regionCount: Int,
    val topRegions: List<RegionCountDto>,
    val avgTripRating: Double? = null,
    val avgPlaceRating: Double? = null,
    val byYear: List<YearCountDto>,
    val byMonth: List<MonthCountDto>,
    val year: Int,
)
