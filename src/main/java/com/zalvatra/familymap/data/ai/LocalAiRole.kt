/*
 * Marks who wrote a stored conversation message: the user or the assistant.
 */
package com.zalvatra.familymap.data.ai

import kotlinx.serialization.Serializable

@Serializable
enum class LocalAiRole {
    USER,
    ASSISTANT,
}
