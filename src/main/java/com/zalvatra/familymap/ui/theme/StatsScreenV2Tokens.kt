package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object StatsScreenV2Tokens {
    val ContentGap = 10.dp

    val SummaryHorizontal = 20.dp
    val SummaryVertical = 16.dp
    val SummaryGap = 12.dp
    val SummaryIcon = 15.dp
    val SummaryRegionGap = 8.dp
    /**
     * ARGB with alpha 0x26, so this colour is about 15% opaque (38/255).
     */
    val SummaryDivider = Color(0x26F4EAD7)
    val MetricGap = 3.dp

    val CategoryHorizontal = 20.dp
    val CategoryVertical = 18.dp
    val CategoryGap = 14.dp
    val CategoryRowGap = 11.dp
    val CategoryLabelWidth = 44.dp
    val CategoryCountWidth = 24.dp
    val CategoryInternalGap = 10.dp

    val HighlightHorizontal = 18.dp
    val HighlightVertical = 16.dp
    val HighlightGap = 14.dp
    val HighlightThumb = 52.dp
    val HighlightLabelGap = 6.dp
    val HighlightTextGap = 3.dp
    val HighlightRating = 22.sp
    /**
     * These match ScheduleScreenV2Tokens.SuggestionStart/End but are separate values, so edit both
     * together.
     */
    val HighlightStart = Color(0xFF9FC0D4)
    val HighlightEnd = Color(0xFF5E8AA6)

    val MonthlyHorizontal = 20.dp
    val MonthlyVertical = 18.dp
    val MonthlyGap = 14.dp
    val MonthlyChartHeight = 58.dp
    val MonthlyBarRadius = 5.dp
    val MonthlyBarWidth = 15.dp
    val MonthlyBarAreaHeight = 42.dp
    /**
     * The 8dp floor is about 19% of the 42dp bar area.
     */
    val MonthlyBarMinimumHeight = 8.dp
    val MonthlyBarLabelGap = 4.dp
    /**
     * This is a plain fraction (58%), not a dp size like its neighbours.
     */
    val MonthlyBarWidthFraction = 0.58f
    val MonthlyLabelGap = 6.dp
    val MonthlyLabel = 10.sp
}
