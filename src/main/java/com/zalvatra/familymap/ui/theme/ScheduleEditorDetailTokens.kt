package com.zalvatra.familymap.ui.theme

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object ScheduleEditorDetailTokens {
    // Editor header
    val screenHorizontal = 16.dp
    val headerHorizontal = 20.dp
    val headerTop = 8.dp
    val headerBottom = 12.dp
    val headerGap = 10.dp
    val detailHeaderGap = 12.dp
    val headerIcon = 22.dp
    val editorTitle = 19.sp
    val detailTitle = 20.sp
    /**
     * Negative tracking tightens header letter spacing by 0.4sp.
     */
    val headerTracking = (-0.4).sp

    // Save CTA (H16 / V7 / R16 / t13.5 / shadow 3,8)
    val saveHorizontal = 16.dp
    val saveVertical = 7.dp
    val saveRadius = 16.dp
    val saveText = 13.5.sp
    /**
     * The color is ARGB, so alpha 0x4D is 77/255, about 30% opacity. actionShadow uses the same
     * color, so both accent buttons cast matching shadows.
     */
    val saveShadow = ExactShadowToken(3.dp, 8.dp, Color(0x4DD4623A))

    // Content spacing
    val contentGap = 12.dp

    // AI banner (H16 / V13, icon 38/19, R18)
    val aiCardRadius = 18.dp
    val aiCardHorizontal = 16.dp
    val aiCardVertical = 13.dp
    val aiCardGap = 12.dp
    val aiBadgeHeight = 38.dp
    val aiBadgeWidth = 52.dp
    val aiBadgeRadius = 12.dp
    val aiBadgeGap = 2.dp
    val aiIcon = 19.dp
    val aiText = 12.sp
    val aiTitle = 14.sp
    val aiSubtitle = 11.5.sp
    const val aiSubtitleAlpha = 0.85f
    val aiTextGap = 1.dp
    val aiMicIcon = 17.dp
    const val aiMicAlpha = 0.9f
    /**
     * Alpha 0x33 is 51/255, about 20% opacity. aiMarkBackground uses the same alpha with a
     * different hue.
     */
    val aiCardShadow = ExactShadowToken(5.dp, 14.dp, Color(0x333D3428))
    val aiMarkBackground = Color(0x33E9A64E)

    // Date card (H16 / row V13 / icon 18 / t15 / duration pill 11.5)
    val infoCardRadius = 18.dp
    val infoCardHorizontal = 16.dp
    val infoCardVertical = 6.dp
    val infoRowVertical = 13.dp
    val infoRowGap = 12.dp
    val infoIcon = 18.dp
    val infoText = 15.sp
    val dateText = 14.5.sp
    val dateSeparator = 14.dp
    val durationHorizontal = 9.dp
    val durationVertical = 3.dp
    val durationRadius = 10.dp
    val durationText = 11.5.sp
    val divider = 1.dp

    // Timeline region (H20 / T4, day-heading b12, rail x9 / w2 / dot 20 border2.5)
    val timelineHorizontal = 20.dp
    val timelineTop = 4.dp
    val dayHeadingBottom = 12.dp
    val dayHeadingGap = 8.dp
    val timelineInset = 30.dp
    /**
     * A 2dp line starting at x 9 spans 9 to 11dp. Its center, 10dp, is the center of the 20dp
     * timelineDot, so changing either value moves the rail off the dots.
     */
    val timelineLineX = 9.dp
    val timelineLineTop = 8.dp
    val timelineLineWidth = 2.dp
    val timelineDot = 20.dp
    val timelineLodgingDot = 22.dp
    val timelineDotBorder = 2.5.dp
    val timelineDotTop = 2.dp
    val timelineItemBottom = 18.dp
    val timelineTextGap = 3.dp
    val timelineTitle = 15.sp
    val timelineDescription = 12.sp
    val timelineTime = 13.sp
    val timelineDuration = 11.sp
    val timelineRightGap = 8.dp
    val detailSecondaryGap = 220.dp

    // Lodging slot (R16 / H15 / V13 / gap4 / badge 10/3 / text 11)
    val lodgingCardRadius = 16.dp
    val lodgingHorizontal = 15.dp
    val lodgingVertical = 13.dp
    val lodgingGap = 4.dp
    val lodgingBadgeHorizontal = 10.dp
    val lodgingBadgeVertical = 3.dp
    val lodgingBadgePadding = PaddingValues(horizontal = lodgingBadgeHorizontal, vertical = lodgingBadgeVertical)
    val lodgingBadgeRadius = 10.dp
    val lodgingBadgeText = 11.sp
    val lodgingGlyph = 11.dp
    /**
     * Alpha 0x24 is 36/255, about 14%, giving a soft tint. lodgingText stays fully opaque so it
     * reads against that tint.
     */
    val lodgingSoft = Color(0x247B6BB5)
    val lodgingText = Color(0xFF6B5CA5)

    // Inline session tabs (editor: gap 6 / pad H12 V5 / text 12; detail: gap 8 / H16 V7 / R15 / text 13)
    val editorTabGap = 6.dp
    val editorTabHorizontal = 12.dp
    val editorTabVertical = 5.dp
    val editorTabRadius = 13.dp
    val editorTabText = 12.sp
    val detailTabGap = 8.dp
    val detailTabHorizontal = 16.dp
    val detailTabVertical = 7.dp
    val detailTabRadius = 15.dp
    val detailTabText = 13.sp

    // Stops list card (card R16 / H14 / row V12 gap12 / num 26×12 / title 14 / meta 11.5)
    val sectionHeaderHorizontal = 4.dp
    val sectionTitle = 15.sp
    val sectionGap = 9.dp
    val stopsCardRadius = 16.dp
    val stopsCardHorizontal = 14.dp
    val stopRowVertical = 12.dp
    val stopRowGap = 12.dp
    val stopNumber = 26.dp
    val stopNumberText = 12.sp
    val editorStopTitle = 14.sp
    val editorStopMeta = 11.5.sp
    val moreIcon = 16.dp

    // Edit action icon
    val editActionIcon = 16.dp

    // Search + action buttons (search h46/R16/dash 7+5/icon17/t13.5; gap10; action h46/R15)
    val searchHeight = 46.dp
    val searchRadius = 16.dp
    val searchDashWidth = 1.5.dp
    val searchDash = 7.dp
    val searchDashGap = 5.dp
    val searchBorder = Color(0xFFCBBB98)
    val searchIcon = 17.dp
    val searchText = 13.5.sp
    val actionGap = 10.dp
    val actionHeight = 46.dp
    val actionRadius = 15.dp
    val actionInternalGap = 7.dp
    val actionIconGap = actionInternalGap
    val actionIcon = 17.dp
    val actionText = 14.sp
    val actionShadow = ExactShadowToken(4.dp, 10.dp, Color(0x4DD4623A))

    // Spacing below the detail tabs
    val detailTabsBottom = 10.dp
}
