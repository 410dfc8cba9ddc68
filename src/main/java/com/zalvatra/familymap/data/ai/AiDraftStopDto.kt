/*
 * Holds one draft stop as a kotlinx-serializable record, pairing a place with its coordinates and
 * order.
 */
package com.zalvatra.familymap.data.ai

import kotlinx.serialization.Serializable

/**
 * Only name, lat, lng and position lack defaults, so decoding fails when one of them is missing
 * from the input.
 */
@Serializable
data class AiDraftStopDto(
    val name: String,
    val address: String? = null,
    val roadAddress: String? = null,
    val lat: Double,
    val lng: Double,
    val category: String = "ETC",
    val sourceType: String = "NAVER_LOCAL",
    val sourceRef: String? = null,
    val position: Int,
    val plannedTime: String? = null,
    val stayMinutes: Int? = null,
    val memo: String? = null,
    val bookingUrl: String? = null,
    val isLodging: Boolean = false,
)
