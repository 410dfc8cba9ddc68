package com.zalvatra.familymap.data.model

import kotlinx.serialization.Serializable

/** 연도별 개수 */
@Serializable
data class YearCountDto(
    val year: Int,
    val count: Int,
)
