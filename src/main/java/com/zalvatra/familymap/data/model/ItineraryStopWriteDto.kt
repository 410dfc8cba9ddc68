/*
 * Carries one itinerary stop as a kotlinx-serializable value; name, coordinates, category, source
 * type and position must be given, while other fields default to null or false.
 */
package com.zalvatra.familymap.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ItineraryStopWriteDto(
    val id: String? = null,
    val name: String,
    val address: String? = null,
    val roadAddress: String? = null,
    val lat: Double,
    val lng: Double,
    val category: String,
    val sourceType: String,
    val sourceRef: String? = null,
    val position: Int,
    val plannedTime: String? = null,
    val stayMinutes: Int? = null,
    val memo: String? = null,
    val bookingUrl: String? = null,
    val isLodging: Boolean = false,
)
