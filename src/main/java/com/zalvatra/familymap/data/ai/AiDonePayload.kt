/*
 * Optional conversation id and model name; fields missing from the JSON decode as null.
 */
package com.zalvatra.familymap.data.ai

import kotlinx.serialization.Serializable

@Serializable
data class AiDonePayload(
    val conversationId: String? = null,
    val model: String? = null,
)
