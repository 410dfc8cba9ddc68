/*
 * Serializable pair of a role and a content string for one AI chat message.
 */
package com.zalvatra.familymap.data.ai

import kotlinx.serialization.Serializable

@Serializable
data class AiChatMessageDto(
    val role: String,
    val content: String,
)
