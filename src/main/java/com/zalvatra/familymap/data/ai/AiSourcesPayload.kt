package com.zalvatra.familymap.data.ai

import kotlinx.serialization.Serializable

/** Data of a "sources" stream event: {"sources": [...]}. */
@Serializable
data class AiSourcesPayload(
    val sources: List<AiSourceDto>,
)
