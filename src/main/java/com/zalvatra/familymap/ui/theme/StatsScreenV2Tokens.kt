/*
 * Groups fixed Compose dimensions, text sizes and colors as constant vals of one module-internal
 * object, for a summary, category rows, a highlight and a monthly bar chart. There is no logic and
 * no shared mutable state.
 */
package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object StatsScreenV2Tokens {
    val contentGap = 10.dp

    val summaryHorizontal = 20.dp
    val summaryVertical = 16.dp
    val summaryGap = 12.dp
    val summaryIcon = 15.dp
    val summaryRegionGap = 8.dp
    /**
     * Alpha byte 0x26 is 38/255, about 15% opacity, so the divider is a faint line.
     */
    val summaryDivider = Color(0x26F4EAD7)
    val metricGap = 3.dp

    val categoryHorizontal = 20.dp
    val categoryVertical = 18.dp
    val categoryGap = 14.dp
    val categoryRowGap = 11.dp
    val categoryLabelWidth = 44.dp
    val categoryCountWidth = 24.dp
    val categoryInternalGap = 10.dp

    val highlightHorizontal = 18.dp
    val highlightVertical = 16.dp
    val highlightGap = 14.dp
    val highlightThumb = 52.dp
    val highlightLabelGap = 6.dp
    val highlightTextGap = 3.dp
    val highlightRating = 22.sp
    /**
     * These match ScheduleScreenV2Tokens.suggestionStart/End but are separate values, so edit both
     * together.
     */
    val highlightStart = Color(0xFF9FC0D4)
    val highlightEnd = Color(0xFF5E8AA6)

    val monthlyHorizontal = 20.dp
    val monthlyVertical = 18.dp
    val monthlyGap = 14.dp
    val monthlyChartHeight = 58.dp
    val monthlyBarRadius = 5.dp
    val monthlyBarWidth = 15.dp
    val monthlyBarAreaHeight = 42.dp
    val monthlyBarMinimumHeight = 8.dp
    val monthlyBarLabelGap = 4.dp
    /**
     * This is a unitless Float, unlike the Dp values around it, so it must be multiplied by a
     * width before use; for example, 0.58 × 26dp ≈ 15dp.
     */
    val monthlyBarWidthFraction = 0.58f
    val monthlyLabelGap = 6.dp
    val monthlyLabel = 10.sp
}
