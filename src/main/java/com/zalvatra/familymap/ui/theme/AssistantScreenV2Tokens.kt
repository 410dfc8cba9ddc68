/*
 * Holds fixed dp and sp constants with no logic, grouped into header, message bubble, itinerary,
 * error and composer values, so any change here alters every layout that reads them.
 */
package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Sizes in dp stay fixed, while the sp values (headerTitle, itineraryTitle) scale with the user's
 * font size setting.
 */
object AssistantScreenV2Tokens {
    val headerHorizontal = 20.dp
    val headerTop = 10.dp
    val headerBottom = 14.dp
    val headerGap = 12.dp
    val headerBack = 22.dp
    val headerAvatar = 40.dp
    val headerAvatarIcon = 19.dp
    val headerTitle = 17.sp
    val headerTextGap = 1.dp

    val messageHorizontal = 16.dp
    val messageTop = 16.dp
    val messageGap = 12.dp
    /**
     * The AI bubble is allowed to grow 30dp wider than the user bubble (330 vs 300).
     */
    val userMaxWidth = 300.dp
    val aiMaxWidth = 330.dp
    val bubbleHorizontal = 16.dp
    val userBubbleVertical = 12.dp
    val aiBubbleVertical = 13.dp
    val bubbleRadius = 20.dp
    val aiResponseGap = 8.dp

    val itineraryTitle = 15.sp
    val itineraryHeaderBottom = 11.dp
    val itineraryRowHorizontal = 16.dp
    val itineraryRowVertical = 11.dp
    val itineraryRowGap = 9.dp
    /**
     * This is a dp size, so it stays the same when the user's font size setting changes.
     */
    val itineraryNumber = 20.dp
    val itineraryActionHorizontal = 12.dp
    val itineraryActionBottom = 12.dp
    val itineraryActionGap = 8.dp
    val itineraryActionHeight = 38.dp

    val pad = 12.dp
    val padLg = 15.dp
    val padError = 11.dp
    val errorGap = 10.dp
    /**
     * Alias of errorGap, so changing errorGap also changes spaceSm (both 10dp now).
     */
    val spaceSm = errorGap
    val errorRadius = 16.dp
    val errorIcon = 16.dp

    val composerHorizontal = 16.dp
    val composerTop = 10.dp
    val composerBottom = 26.dp
    val composerGap = 10.dp
    val suggestionGap = 7.dp
    val suggestionHorizontal = 13.dp
    val suggestionVertical = 8.dp
    val suggestionRadius = 17.dp
    /**
     * Half of inputHeight (25 of 50), so the input field has fully rounded ends.
     */
    val inputRadius = 25.dp
    val inputHeight = 50.dp
    val inputHorizontal = 18.dp
    val inputTrailing = 6.dp
    val inputGap = 10.dp
    /**
     * The send button is 10dp smaller than inputHeight (40 vs 50).
     */
    val send = 40.dp
    val sendIcon = 17.dp
}
