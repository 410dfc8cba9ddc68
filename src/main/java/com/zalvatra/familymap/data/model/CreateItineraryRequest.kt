/*
 * Serializable request body for creating an itinerary, carrying its dates as strings, optional
 * notes and the day entries.
 */
package com.zalvatra.familymap.data.model

import kotlinx.serialization.Serializable

@Serializable
data class CreateItineraryRequest(
    val clientRequestId: String,
    val title: String,
    val region: String,
    val startDate: String,
    val endDate: String,
    val notes: String? = null,
    val days: List<ItineraryDayWriteDto>,
)
