/*
 * Names the two memories sections, each pairing a constant with its label.
 */
package com.zalvatra.familymap.ui.model

enum class MemoriesSection(val label: String) {
    TRIPS("여행 기록"),
    PHOTOS("사진")
}
