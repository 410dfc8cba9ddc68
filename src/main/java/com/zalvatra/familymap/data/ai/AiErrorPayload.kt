/*
 * Carries one error message string in a form that kotlinx.serialization can encode and decode.
 */
package com.zalvatra.familymap.data.ai

import kotlinx.serialization.Serializable

@Serializable
data class AiErrorPayload(
    val message: String,
)
