package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.unit.dp

/** 공통 선 두께 토큰. */
object MemoryStroke {
    /**
     * In dp, so hairline draws 3px wide on a density-3 screen.
     */
    val hairline = 1.dp
    val progress = 2.dp
}
