/*
 * Holds fixed dp and sp sizes plus two ARGB colors for the schedule screen, read as plain
 * constants with no state or call order.
 */
package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// 일정 화면 전용 치수와 색.
object ScheduleDesignTokens {
    /**
     * Gaps step up from 3dp to 10dp, so pick by spacing size rather than by use.
     */
    val microGap = 3.dp
    val inlineGap = 5.dp
    val compactGap = 7.dp
    val fieldGap = 10.dp

    val timelineInset = 11.dp
    val fieldRadius = 12.dp
    /**
     * Some insets and radii share a value, such as 13dp here, but stay separate so each can change
     * alone.
     */
    val dayInset = 13.dp
    val searchRadius = 13.dp
    val denseInset = 14.dp
    val cardRadius = 14.dp
    val noteInset = 15.dp
    val noteRadius = 15.dp

    val actionIcon = 18.dp
    val headerActionSize = 40.dp
    val headerTitleSize = 27.sp

    val upcomingCardRadius = 22.dp
    val upcomingHeroStart = Color(0xFFA9C4D4)
    val upcomingHeroEnd = Color(0xFF7796AC)
    val upcomingHeroBadgeInset = 14.dp
    val upcomingHeroBadgeText = 12.sp
    /**
     * At 15sp over the 12sp badge text this leaves 3sp of leading.
     */
    val upcomingBadgeLineHeight = 15.sp
    val upcomingBodyHorizontalInset = 18.dp
    val upcomingBodyTopInset = 16.dp
    val upcomingBodyBottomInset = 18.dp
    val upcomingBodyGap = 10.dp
    val upcomingBadgeVerticalInset = 5.dp
    val upcomingStatusIcon = 12.dp
    val upcomingLodgingHeight = 35.dp
    val upcomingLodgingRadius = 14.dp
    val upcomingLodgingIcon = 15.dp
    val upcomingActionHeight = 42.dp
    val upcomingActionText = 13.5.sp

    val eventIcon = 19.dp
    val fieldIcon = 20.dp
    val dayChipRadius = 20.dp
    val timelineMarker = 30.dp
    val saveButtonHeight = 52.dp
    val mapPreviewHeight = 148.dp

    val searchResultElevation = 1.dp
    /**
     * At 3dp this sits above the 1dp search results.
     */
    val noticeElevation = 3.dp

}
