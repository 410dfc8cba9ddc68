package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// 일정 화면 전용 치수와 색.
object ScheduleDesignTokens {
    val MicroGap = 3.dp
    val InlineGap = 5.dp
    val CompactGap = 7.dp
    val FieldGap = 10.dp

    val TimelineInset = 11.dp
    val FieldRadius = 12.dp
    val DayInset = 13.dp
    val SearchRadius = 13.dp
    val DenseInset = 14.dp
    val CardRadius = 14.dp
    val NoteInset = 15.dp
    val NoteRadius = 15.dp

    val ActionIcon = 18.dp
    val HeaderActionSize = 40.dp
    /**
     * In sp rather than dp, so the title follows the user's font scale setting.
     */
    val HeaderTitleSize = 27.sp

    val UpcomingCardRadius = 22.dp
    /**
     * Alpha byte FF makes both hero colors fully opaque.
     */
    val UpcomingHeroStart = Color(0xFFA9C4D4)
    val UpcomingHeroEnd = Color(0xFF7796AC)
    val UpcomingHeroBadgeInset = 14.dp
    val UpcomingHeroBadgeText = 12.sp
    /**
     * Gives the 12sp badge text 3sp of extra line space.
     */
    val UpcomingBadgeLineHeight = 15.sp
    val UpcomingBodyHorizontalInset = 18.dp
    val UpcomingBodyTopInset = 16.dp
    val UpcomingBodyBottomInset = 18.dp
    val UpcomingBodyGap = 10.dp
    val UpcomingBadgeVerticalInset = 5.dp
    val UpcomingStatusIcon = 12.dp
    val UpcomingLodgingHeight = 35.dp
    val UpcomingLodgingRadius = 14.dp
    val UpcomingLodgingIcon = 15.dp
    val UpcomingActionHeight = 42.dp
    val UpcomingActionText = 13.5.sp

    val DeleteIcon = 19.dp
    val FieldIcon = 20.dp
    val DayChipRadius = 20.dp
    val TimelineMarker = 30.dp
    val SaveButtonHeight = 52.dp
    val MapPreviewHeight = 148.dp

    /**
     * Notices at 3dp cast a deeper shadow than search results at 1dp.
     */
    val SearchResultElevation = 1.dp
    val NoticeElevation = 3.dp

}
