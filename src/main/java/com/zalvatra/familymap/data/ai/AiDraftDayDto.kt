/*
 * Serializable record for one day: a date string, position, optional summary and its stops.
 */
package com.zalvatra.familymap.data.ai

import kotlinx.serialization.Serializable

/**
 * Only summary has a default, so it alone may be missing when decoding.
 */
@Serializable
data class AiDraftDayDto(
    val date: String,
    val position: Int,
    val summary: String? = null,
    val stops: List<AiDraftStopDto>,
)
