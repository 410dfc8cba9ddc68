/*
 * Pairs a region string with an integer count, serializable through kotlinx.serialization.
 */
package com.zalvatra.familymap.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RegionCountDto(
    val region: String,
    val count: Int
)
