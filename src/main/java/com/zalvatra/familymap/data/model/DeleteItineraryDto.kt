/*
 * Serializable result of deleting an itinerary, reduced to one ok flag.
 */
package com.zalvatra.familymap.data.model

import kotlinx.serialization.Serializable

@Serializable
data class DeleteItineraryDto(
    val ok: Boolean,
)
