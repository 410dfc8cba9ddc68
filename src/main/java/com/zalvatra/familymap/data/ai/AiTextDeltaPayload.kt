/*
 * Lets kotlinx.serialization read or write a single delta text field.
 */
package com.zalvatra.familymap.data.ai

import kotlinx.serialization.Serializable

@Serializable
data class AiTextDeltaPayload(
    val delta: String,
)
