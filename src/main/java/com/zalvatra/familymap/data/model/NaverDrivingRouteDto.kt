/*
 * Carries one driving route's distance, duration, optional toll and fuel costs, and coordinate
 * path for kotlinx.serialization.
 */
package com.zalvatra.familymap.data.model

import kotlinx.serialization.Serializable

/**
 * Only the toll and fuel fields have defaults, so input missing any other property fails to
 * decode.
 */
@Serializable
data class NaverDrivingRouteDto(
    val provider: String,
    val mode: String,
    val engine: String,
    val option: String,
    val distanceMeters: Double,
    val durationMillis: Double,
    val tollFareKrw: Double? = null,
    val fuelPriceKrw: Double? = null,
    val path: List<CoordinateDto>
)
