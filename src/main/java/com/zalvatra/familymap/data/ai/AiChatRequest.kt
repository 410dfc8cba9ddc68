/*
 * Serializable request body holding the chat messages, a mode that defaults to "auto", and an
 * optional itinerary id.
 */
package com.zalvatra.familymap.data.ai

import kotlinx.serialization.Serializable

@Serializable
data class AiChatRequest(
    val messages: List<AiChatMessageDto>,
    val mode: String = "auto",
    val selectedItineraryId: String? = null,
)
