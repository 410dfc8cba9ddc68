/*
 * Holds one place search result: name, category, two address forms, latitude and longitude, and a
 * link that defaults to null when absent.
 */
package com.zalvatra.familymap.data.model

import kotlinx.serialization.Serializable

@Serializable
data class NaverPlaceSearchDto(
    val id: String,
    val name: String,
    val category: String,
    val address: String,
    val roadAddress: String,
    val lat: Double,
    val lng: Double,
    val link: String? = null,
)
