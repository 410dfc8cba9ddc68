/*
 * Describes an itinerary draft with its request id, title, region, start and end dates kept as
 * plain strings, and its days; notes may be absent and then decode to null.
 */
package com.zalvatra.familymap.data.ai

import kotlinx.serialization.Serializable

@Serializable
data class AiItineraryDraftDto(
    val clientRequestId: String,
    val title: String,
    val region: String,
    val startDate: String,
    val endDate: String,
    val notes: String? = null,
    val days: List<AiDraftDayDto>,
)
