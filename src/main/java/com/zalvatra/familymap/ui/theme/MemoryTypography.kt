package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.unit.sp

/**
 * 공통 글자 크기와 줄 높이 토큰.
 */
object MemoryTypography {
    val micro = 11.sp
    val caption = 11.5.sp
    val label = 12.sp
    val labelEmphasis = 12.5.sp
    val body = 13.sp
    val bodyEmphasis = 13.5.sp
    val action = 14.sp
    val stopTitle = 15.sp
    val detailBody = 16.sp

    /**
     * In sp, so they scale with the user's font size.
     */
    val compactLineHeight = 18.sp
    val galleryLineHeight = 20.sp
    val noteLineHeight = 21.sp
    val tripBodyLineHeight = 26.sp

    /**
     * Leaves 6sp of leading above metric's 26sp.
     */
    val metric = 26.sp
    val metricLineHeight = 32.sp
}
