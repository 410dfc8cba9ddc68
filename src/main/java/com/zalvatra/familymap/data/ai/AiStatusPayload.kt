package com.zalvatra.familymap.data.ai

import kotlinx.serialization.Serializable

/** Data of a "status" stream event: {"message"}. */
@Serializable
data class AiStatusPayload(
    val message: String,
)
