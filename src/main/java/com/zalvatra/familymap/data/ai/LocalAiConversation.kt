/*
 * Conversation stored through kotlinx.serialization, with its update time kept as epoch
 * milliseconds.
 */
package com.zalvatra.familymap.data.ai

import kotlinx.serialization.Serializable

@Serializable
data class LocalAiConversation(
    val id: String,
    val title: String,
    val updatedAtEpochMs: Long,
    val messages: List<LocalAiMessage>,
)
