package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object ScheduleEditorDetailTokens {
    // Editor header
    val ScreenHorizontal = 16.dp
    val HeaderHorizontal = 20.dp
    val HeaderTop = 8.dp
    val HeaderBottom = 12.dp
    val HeaderGap = 10.dp
    val DetailHeaderGap = 12.dp
    val HeaderIcon = 22.dp
    val EditorTitle = 19.sp
    val DetailTitle = 20.sp
    /**
     * Negative tracking tightens header letter spacing by 0.4sp.
     */
    val HeaderTracking = (-0.4).sp

    // Save CTA (H16 / V7 / R16 / t13.5 / shadow 3,8)
    val SaveHorizontal = 16.dp
    val SaveVertical = 7.dp
    val SaveRadius = 16.dp
    val SaveText = 13.5.sp
    /**
     * The color is ARGB, so alpha 0x4D is 77/255, about 30% opacity. ActionShadow uses the same
     * color, so both accent buttons cast matching shadows.
     */
    val SaveShadow = ExactShadowToken(3.dp, 8.dp, Color(0x4DD4623A))

    // Content spacing
    val ContentGap = 12.dp

    // AI banner (H16 / V13, icon 38/19, R18)
    val AiCardRadius = 18.dp
    val AiCardHorizontal = 16.dp
    val AiCardVertical = 13.dp
    val AiCardGap = 12.dp
    val AiMark = 38.dp
    val AiMarkIcon = 19.dp
    val AiTitle = 14.sp
    val AiCaption = 11.5.sp
    val AiTextGap = 1.dp
    val AiChevron = 17.dp
    /**
     * Alpha 0x33 is 51/255, about 20% opacity. AiMarkBackground uses the same alpha with a
     * different hue.
     */
    val AiCardShadow = ExactShadowToken(5.dp, 14.dp, Color(0x333D3428))
    val AiMarkBackground = Color(0x33E9A64E)

    // Date card (H16 / row V13 / icon 18 / t15 / duration pill 11.5)
    val InfoCardRadius = 18.dp
    val InfoCardHorizontal = 16.dp
    val InfoCardVertical = 6.dp
    val InfoRowVertical = 13.dp
    val InfoRowGap = 12.dp
    val InfoIcon = 18.dp
    val InfoText = 15.sp
    val DateText = 14.5.sp
    val DateSeparator = 14.dp
    val DurationHorizontal = 9.dp
    val DurationVertical = 3.dp
    val DurationRadius = 10.dp
    val DurationText = 11.5.sp
    val Divider = 1.dp

    // Timeline region (H20 / T4, day-heading b12, rail x9 / w2 / dot 20 border2.5)
    val TimelineHorizontal = 20.dp
    val TimelineTop = 4.dp
    val DayHeadingBottom = 12.dp
    val DayHeadingGap = 8.dp
    val TimelineInset = 30.dp
    /**
     * A 2dp line starting at x 9 spans 9 to 11dp. Its center, 10dp, is the center of the 20dp
     * TimelineDot, so changing either value moves the rail off the dots.
     */
    val TimelineLineX = 9.dp
    val TimelineLineTop = 8.dp
    val TimelineLineWidth = 2.dp
    val TimelineDot = 20.dp
    val TimelineLodgingDot = 22.dp
    val TimelineDotBorder = 2.5.dp
    val TimelineDotTop = 2.dp
    val TimelineItemBottom = 18.dp
    val TimelineTextGap = 3.dp
    val TimelineTitle = 15.sp
    val TimelineDescription = 12.sp
    val TimelineTime = 13.sp
    val TimelineDuration = 11.sp
    val TimelineRightGap = 8.dp
    val DetailSecondaryGap = 220.dp

    // Lodging slot (R16 / H15 / V13 / gap4 / badge 10/3 / text 11)
    val LodgingCardRadius = 16.dp
    val LodgingHorizontal = 15.dp
    val LodgingVertical = 13.dp
    val LodgingGap = 4.dp
    val LodgingBadgeHorizontal = 10.dp
    val LodgingBadgeVertical = 3.dp
    val LodgingBadgeRadius = 10.dp
    val LodgingBadgeText = 11.sp
    val LodgingGlyph = 11.dp
    /**
     * Alpha 0x24 is 36/255, about 14%, giving a soft tint. LodgingText stays fully opaque so it
     * reads against that tint.
     */
    val LodgingSoft = Color(0x247B6BB5)
    val LodgingText = Color(0xFF6B5CA5)

    // Inline session tabs (editor: gap 6 / pad H12 V5 / text 12; detail: gap 8 / H16 V7 / R15 / text 13)
    val EditorTabGap = 6.dp
    val EditorTabHorizontal = 12.dp
    val EditorTabVertical = 5.dp
    val EditorTabRadius = 13.dp
    val EditorTabText = 12.sp
    val DetailTabGap = 8.dp
    val DetailTabHorizontal = 16.dp
    val DetailTabVertical = 7.dp
    val DetailTabRadius = 15.dp
    val DetailTabText = 13.sp

    // Stops list card (card R16 / H14 / row V12 gap12 / num 26×12 / title 14 / meta 11.5)
    val SectionHeaderHorizontal = 4.dp
    val SectionTitle = 15.sp
    val SectionGap = 9.dp
    val StopsCardRadius = 16.dp
    val StopsCardHorizontal = 14.dp
    val StopRowVertical = 12.dp
    val StopRowGap = 12.dp
    val StopNumber = 26.dp
    val StopNumberText = 12.sp
    val EditorStopTitle = 14.sp
    val EditorStopMeta = 11.5.sp
    val MoreIcon = 16.dp

    // Edit action icon
    val EditActionIcon = 16.dp

    // Search + action buttons (search h46/R16/dash 7+5/icon17/t13.5; gap10; action h46/R15)
    val SearchHeight = 46.dp
    val SearchRadius = 16.dp
    val SearchDashWidth = 1.5.dp
    val SearchDash = 7.dp
    val SearchDashGap = 5.dp
    val SearchBorder = Color(0xFFCBBB98)
    val SearchIcon = 17.dp
    val SearchText = 13.5.sp
    val ActionGap = 10.dp
    val ActionHeight = 46.dp
    val ActionRadius = 15.dp
    val ActionInternalGap = 7.dp
    val ActionIcon = 17.dp
    val ActionText = 14.sp
    val ActionShadow = ExactShadowToken(4.dp, 10.dp, Color(0x4DD4623A))

    // Spacing below the detail tabs
    val DetailTabsBottom = 10.dp
}
