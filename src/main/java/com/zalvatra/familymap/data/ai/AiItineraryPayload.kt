/*
 * Serializable wrapper that holds the draft carried by an itinerary stream event.
 */
package com.zalvatra.familymap.data.ai

import kotlinx.serialization.Serializable

@Serializable
data class AiItineraryPayload(
    val draft: AiItineraryDraftDto,
)
