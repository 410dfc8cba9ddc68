package com.zalvatra.familymap.ui.model

/**
 * 한국어 카테고리 라벨.
 */
fun categoryLabel(category: String?): String = when (category) {
    "RESTAURANT" -> "음식점"
    "NATURE" -> "자연"
    "ACTIVITY" -> "체험"
    "SHOPPING" -> "쇼핑"
    "LODGING" -> "숙소"
    "ATTRACTION" -> "관광지"
    "CAFE" -> "카페"
    else -> "기타"
}
