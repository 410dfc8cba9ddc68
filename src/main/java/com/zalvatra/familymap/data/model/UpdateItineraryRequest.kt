package com.zalvatra.familymap.data.model

import kotlinx.serialization.Serializable

/** 일정 수정 요청 본문 */
@Serializable
data class UpdateItineraryRequest(
    val clientRequestId: String,
    val version: Int,
    val title: String,
    val region: String,
    val startDate: String,
    val endDate: String,
    val notes: String? = null,
    val days: List<ItineraryDayWriteDto>,
)
