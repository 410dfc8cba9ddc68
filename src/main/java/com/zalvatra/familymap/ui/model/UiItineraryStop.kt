package com.zalvatra.familymap.ui.model

/**
 * 1개 코스의 단일 일정 stop UI 모델.
 */
data class UiItineraryStop(
    val id: String? = null,
    val name: String,
    val address: String = "",
    val roadAddress: String = "",
    val lat: Double,
    val lng: Double,
    val category: String,
    val sourceType: String = "NAVER_LOCAL",
    val sourceRef: String? = null,
    val position: Int,
    val plannedTime: String? = null,
    val stayMinutes: Int? = null,
    val memo: String? = null,
    val bookingUrl: String? = null,
    val isLodging: Boolean = false,
)
