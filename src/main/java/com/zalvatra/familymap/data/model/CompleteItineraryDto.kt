/*
 * Serializable bundle of an itinerary, a trip id and place ids; place ids decode as an empty list
 * when absent.
 */
package com.zalvatra.familymap.data.model

import kotlinx.serialization.Serializable

@Serializable
data class CompleteItineraryDto(
    val itinerary: ItineraryDto,
    val tripId: String,
    val createdPlaceIds: List<String> = emptyList()
)
