package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.unit.sp

/**
 * 공통 글자 크기와 줄 높이 토큰.
 */
object MemoryTypography {
    val Micro = 11.sp
    val Caption = 11.5.sp
    val Label = 12.sp
    val LabelEmphasis = 12.5.sp
    val Body = 13.sp
    val BodyEmphasis = 13.5.sp
    val Action = 14.sp
    val StopTitle = 15.sp
    val DetailBody = 16.sp

    /**
     * In sp, so they scale with the user's font size.
     */
    val CompactLineHeight = 18.sp
    val GalleryLineHeight = 20.sp
    val NoteLineHeight = 21.sp
    val TripBodyLineHeight = 26.sp

    /**
     * Leaves 6sp of leading above Metric's 26sp.
     */
    val Metric = 26.sp
    val MetricLineHeight = 32.sp
}
