package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Sizes in dp stay fixed, while the sp values (HeaderTitle, ItineraryTitle) scale with the user's
 * font size setting.
 */
object AssistantScreenV2Tokens {
    val HeaderHorizontal = 20.dp
    val HeaderTop = 10.dp
    val HeaderBottom = 14.dp
    val HeaderGap = 12.dp
    val HeaderBack = 22.dp
    val HeaderAvatar = 40.dp
    val HeaderAvatarIcon = 19.dp
    val HeaderTitle = 17.sp
    val HeaderTextGap = 1.dp

    val MessageHorizontal = 16.dp
    val MessageTop = 16.dp
    val MessageGap = 12.dp
    val UserMaxWidth = 300.dp
    /**
     * AI bubbles may grow 30dp wider than user bubbles.
     */
    val AiMaxWidth = 330.dp
    val BubbleHorizontal = 16.dp
    val UserBubbleVertical = 12.dp
    val AiBubbleVertical = 13.dp
    val BubbleRadius = 20.dp
    val AiResponseGap = 8.dp

    val ItineraryTitle = 15.sp
    val ItineraryHeaderBottom = 11.dp
    val ItineraryRowHorizontal = 16.dp
    val ItineraryRowVertical = 11.dp
    val ItineraryRowGap = 9.dp
    val ItineraryNumber = 20.dp
    val ItineraryActionHorizontal = 12.dp
    val ItineraryActionBottom = 12.dp
    val ItineraryActionGap = 8.dp
    val ItineraryActionHeight = 38.dp

    val ErrorHorizontal = 15.dp
    val ErrorVertical = 11.dp
    val ErrorGap = 10.dp
    val ErrorRadius = 16.dp
    val ErrorIcon = 16.dp

    val ComposerHorizontal = 16.dp
    val ComposerTop = 10.dp
    val ComposerBottom = 26.dp
    val ComposerGap = 10.dp
    val SuggestionGap = 7.dp
    val SuggestionHorizontal = 13.dp
    val SuggestionVertical = 8.dp
    val SuggestionRadius = 17.dp
    /**
     * Half of InputHeight (25 of 50), so the input field has fully rounded ends.
     */
    val InputRadius = 25.dp
    val InputHeight = 50.dp
    val InputHorizontal = 18.dp
    val InputTrailing = 6.dp
    val InputGap = 10.dp
    val Send = 40.dp
    val SendIcon = 17.dp
}
