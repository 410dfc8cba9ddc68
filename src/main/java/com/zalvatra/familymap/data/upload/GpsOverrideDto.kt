package com.zalvatra.familymap.data.upload

import kotlinx.serialization.Serializable

/** GPS 교정 본문. */
@Serializable
data class GpsOverrideDto(
    val lat: Double,
    val lng: Double,
)
