/*
 * Holds a start, a goal, optional waypoints and a route option for kotlinx serialization.
 */
package com.zalvatra.familymap.data.model

import kotlinx.serialization.Serializable

/**
 * If not supplied, waypoints default to an empty list and option to "traoptimal".
 */
@Serializable
data class NaverDrivingRouteRequest(
    val start: CoordinateDto,
    val goal: CoordinateDto,
    val waypoints: List<CoordinateDto> = emptyList(),
    val option: String = "traoptimal"
)
