package com.zalvatra.familymap.data.model

import kotlinx.serialization.Serializable

/** 위도·경도 한 점 */
@Serializable
data class CoordinateDto(
    val lat: Double,
    val lng: Double,
)
