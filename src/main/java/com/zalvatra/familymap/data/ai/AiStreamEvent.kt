/*
 * Closed set of events a stream can produce, so a when over AiStreamEvent covers every case
 * without needing an else branch.
 */
package com.zalvatra.familymap.data.ai

sealed interface AiStreamEvent {
    data class Status(val message: String) : AiStreamEvent
    data class TextDelta(val delta: String) : AiStreamEvent
    data class Sources(val sources: List<AiSourceDto>) : AiStreamEvent
    data class Itinerary(val draft: AiItineraryDraftDto) : AiStreamEvent
    data class Done(val conversationId: String?, val model: String?) : AiStreamEvent
    data class Error(val message: String) : AiStreamEvent
}
