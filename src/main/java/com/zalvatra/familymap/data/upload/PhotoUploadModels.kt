/*
 * Validates cluster and trip drafts: clusters with coordinates need a non-placeholder name, a
 * valid visit date and an optional valid time, and the review is capped at MAX_TRIP_REVIEW_LENGTH
 * characters. Failures return a Korean message, and success returns null.
 */
package com.zalvatra.familymap.data.upload

import java.time.LocalDate

const val MAX_TRIP_REVIEW_LENGTH = 1000

fun PhotoClusterDraft.hasUserFacingName(): Boolean {
    val value = name.trim()
    return value.isNotEmpty() && !value.startsWith("FMQA-", ignoreCase = true) && !PLACEHOLDER_PLACE_NAME.matches(value)
}

fun validateLocatedClusters(clusters: List<PhotoClusterDraft>): String? {
    if (clusters.any { it.coordinatesOrNull() != null && !it.hasUserFacingName() }) {
        return "각 위치 카드에서 지도에 표시할 장소 이름을 입력해 주세요."
    }
    val invalid = clusters.firstOrNull { cluster ->
        cluster.coordinatesOrNull() != null && (
            !cluster.visitDate.isValidDate() ||
                (cluster.visitTime.isNotBlank() && !TIME_REGEX.matches(cluster.visitTime))
        )
    }
    if (invalid != null) return "${invalid.name}의 방문 날짜 또는 시간을 확인해 주세요."
    return null
}

fun TripDraft.reviewValidationMessage(): String? {
    return if (review.length > MAX_TRIP_REVIEW_LENGTH) {
        "여행 후기는 ${MAX_TRIP_REVIEW_LENGTH}자 이내로 입력해 주세요."
    } else {
        null
    }
}

internal fun String.isValidDate(): Boolean {
    // Requires zero-padded yyyy-MM-dd; LocalDate.parse then rejects impossible days such as
    // 2023-02-30.
    if (!Regex("\\d{4}-\\d{2}-\\d{2}").matches(this)) return false
    return runCatching { LocalDate.parse(this) }.isSuccess
}

/**
 * The caller skips blank times; any other time must be 24-hour HH:mm, from 00:00 to 23:59.
 */
private val TIME_REGEX = Regex("(?:[01]\\d|2[0-3]):[0-5]\\d")
private val PLACEHOLDER_PLACE_NAME = Regex("장소\\s*\\d+", RegexOption.IGNORE_CASE)
