/*
 * Holds fixed Compose sizes, spacings, text sizes and colors as vals of one module-internal
 * object, grouped into hero and badge, body and lodging, action buttons, AI card and suggestion
 * rows. Nothing here is computed and nothing changes at runtime, so readers share no mutable
 * state.
 */
package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * contentGap here is 14dp, but StatsScreenV2Tokens.contentGap is 10dp. The two objects are
 * independent.
 */
internal object ScheduleScreenV2Tokens {
    val contentGap = 14.dp

    val heroStart = Color(0xFF7FA8C9)
    val heroEnd = Color(0xFF4E7A8F)
    val heroHeight = 140.dp
    val badgeInset = 14.dp
    val badgeHorizontal = 12.dp
    val badgeVertical = 5.dp
    val confirmedIcon = 12.dp
    /**
     * Compose's Color(Long) reads the top byte as alpha, so 0xEB here makes the badge slightly
     * translucent rather than fully opaque.
     */
    val confirmedBadge = Color(0xEBFBF4E6)

    val bodyHorizontal = 18.dp
    val bodyTop = 15.dp
    val bodyBottom = 17.dp
    val bodyGap = 10.dp
    val lodgingHorizontal = 12.dp
    val lodgingVertical = 10.dp
    val lodgingGap = 8.dp
    val lodgingRadius = 14.dp
    val lodgingIcon = 15.dp

    val actionGap = 8.dp
    val actionHeight = 42.dp
    val actionText = 13.5.sp

    val aiCardHorizontal = 18.dp
    val aiCardVertical = 16.dp
    val aiCardGap = 14.dp
    val aiMark = 44.dp
    val aiMarkIcon = 22.dp
    /**
     * Alpha byte 0x33 is 51/255, about 20% opacity, so this fill stays mostly transparent.
     */
    val aiMarkBackground = Color(0x33E9A64E)
    val aiCardShadow = Color(0x383D3428)

    /**
     * These match StatsScreenV2Tokens.highlightStart/End but are separate values, so change both
     * to keep them equal.
     */
    val suggestionStart = Color(0xFF9FC0D4)
    val suggestionEnd = Color(0xFF5E8AA6)
    val suggestionGap = 9.dp
    val suggestionHorizontal = 15.dp
    val suggestionVertical = 13.dp
    val suggestionInternalGap = 12.dp
    val suggestionThumb = 46.dp
    val suggestionTextGap = 2.dp
}
