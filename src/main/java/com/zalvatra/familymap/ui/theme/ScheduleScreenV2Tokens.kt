package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * ContentGap here is 14dp, but StatsScreenV2Tokens.ContentGap is 10dp. The two objects are
 * independent.
 */
internal object ScheduleScreenV2Tokens {
    val ContentGap = 14.dp

    val HeroStart = Color(0xFF7FA8C9)
    val HeroEnd = Color(0xFF4E7A8F)
    val HeroHeight = 140.dp
    val BadgeInset = 14.dp
    val BadgeHorizontal = 12.dp
    val BadgeVertical = 5.dp
    val ConfirmedIcon = 12.dp
    /**
     * ARGB with alpha 0xEB, so this colour is about 92% opaque (235/255).
     */
    val ConfirmedBadge = Color(0xEBFBF4E6)

    val BodyHorizontal = 18.dp
    val BodyTop = 15.dp
    val BodyBottom = 17.dp
    val BodyGap = 10.dp
    val LodgingHorizontal = 12.dp
    val LodgingVertical = 10.dp
    val LodgingGap = 8.dp
    val LodgingRadius = 14.dp
    val LodgingIcon = 15.dp

    val ActionGap = 8.dp
    val ActionHeight = 42.dp
    val ActionText = 13.5.sp

    val AiCardHorizontal = 18.dp
    val AiCardVertical = 16.dp
    val AiCardGap = 14.dp
    val AiMark = 44.dp
    val AiMarkIcon = 22.dp
    /**
     * Alpha 0x33 is 20% opaque (51/255). The shadow's 0x38 is about 22%.
     */
    val AiMarkBackground = Color(0x33E9A64E)
    val AiCardShadow = Color(0x383D3428)

    /**
     * These match StatsScreenV2Tokens.HighlightStart/End but are separate values, so change both
     * to keep them equal.
     */
    val SuggestionStart = Color(0xFF9FC0D4)
    val SuggestionEnd = Color(0xFF5E8AA6)
    val SuggestionGap = 9.dp
    val SuggestionHorizontal = 15.dp
    val SuggestionVertical = 13.dp
    val SuggestionInternalGap = 12.dp
    val SuggestionThumb = 46.dp
    val SuggestionTextGap = 2.dp
}
