package com.zalvatra.familymap.data.ai

import kotlinx.serialization.Serializable

/** One source the assistant consulted; title and label may be absent. */
@Serializable
data class AiSourceDto(
    val type: String,
    val title: String? = null,
    val label: String? = null,
)
