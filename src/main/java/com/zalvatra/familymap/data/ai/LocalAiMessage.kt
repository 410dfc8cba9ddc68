package com.zalvatra.familymap.data.ai

import kotlinx.serialization.Serializable

/** 기기에 보존하는 대화 메시지 한 개. */
@Serializable
data class LocalAiMessage(
    val id: String,
    val role: LocalAiRole,
    val content: String,
    val createdEpochMillis: Long,
)
