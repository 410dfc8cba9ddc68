/*
 * Lists the main screen tabs in declaration order, each with its display label.
 */
package com.zalvatra.familymap.ui.model

enum class MainTab(val label: String) {
    MAP("지도"),
    SCHEDULE("일정"),
    UPLOAD("업로드"),
    MEMORIES("갤러리"),
    STATS("통계")
}
