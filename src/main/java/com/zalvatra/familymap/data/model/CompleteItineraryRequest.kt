package com.zalvatra.familymap.data.model

import kotlinx.serialization.Serializable

/** 일정 완료 요청 본문 */
@Serializable
data class CompleteItineraryRequest(
    val version: Int,
    val visitedStopIds: List<String>,
)
