package com.zalvatra.familymap.ui.model

/**
 * 화면 소비형 여행 모델.
 */
data class UiTrip(
    val id: String,
    val title: String,
    val startDate: String,
    val endDate: String,
    val region: String,
    val rating: Int?,
    val review: String?,
    val coverUrl: String?,
    val placeCount: Int,
    val places: List<UiPlace> = emptyList(),
    val photos: List<UiPhoto> = emptyList(),
)
