/*
 * Describes one itinerary stop as a serializable data class with coordinates, category, source,
 * ordering position and optional planning details.
 */
package com.zalvatra.familymap.data.model

import kotlinx.serialization.Serializable

/**
 * When decoding, fields with defaults may be missing from the input, but a missing id, name, lat,
 * lng, category, sourceType or position makes decoding fail.
 */
@Serializable
data class ItineraryStopDto(
    val id: String,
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
