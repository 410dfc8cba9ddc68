/*
 * Serializable place entry: name, coordinates, visit date, optional time, a category defaulting to
 * ETC, and linked photo ids.
 */
package com.zalvatra.familymap.data.upload

import kotlinx.serialization.Serializable

@Serializable
data class ImportPlaceRequest(
    val name: String,
    val lat: Double,
    val lng: Double,
    val visitDate: String,
    val visitTime: String? = null,
    val category: String = "ETC",
    val photoIds: List<String>,
)
