/*
 * Serializable pair of a month number and its count.
 */
package com.zalvatra.familymap.data.model

import kotlinx.serialization.Serializable

@Serializable
data class MonthCountDto(
    val month: Int,
    val count: Int,
)
