package com.zalvatra.familymap.ui.model

/**
 * 화면에서 쓰는 Naver Local Search 결과 모델.
 */
data class UiNaverPlace(
    val id: String,
    val name: String,
    val category: String,
    val address: String,
    val roadAddress: String,
    val lat: Double,
    val lng: Double,
    val link: String? = null,
)
