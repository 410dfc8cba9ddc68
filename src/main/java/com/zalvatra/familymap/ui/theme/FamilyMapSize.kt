/*
 * Gathers fixed dp sizes for touch targets, icons, the bottom bar, pins, sheets and form fields in
 * one object; every value is a constant except bottomBarTotal, which sums two others.
 */
package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.unit.dp

object FamilyMapSize {
    val touch = 44.dp
    val iconSmall = 16.dp
    val icon = 22.dp
    val iconLarge = 24.dp
    val search = 48.dp
    val filterChip = 36.dp
    val bottomBar = 68.dp
    val bottomBarSafeArea = 16.dp
    /**
     * Bar plus safe area, 68 + 16 = 84.dp, so changing either one moves every layout that reserves
     * bottomBarTotal.
     */
    val bottomBarTotal = bottomBar + bottomBarSafeArea
    val bottomBarButtonNavigationThreshold = 32.dp
    val bottomBarItem = 56.dp
    val bottomBarRegularIconOffset = 6.dp
    val bottomBarFabOffset = 8.dp
    val bottomBarUploadLabelOffset = 10.dp
    val fab = 52.dp
    val aiButtonHeight = 48.dp
    val aiButtonBottom = 100.dp
    val cta = 54.dp
    val pin = 34.dp
    /**
     * A selected pin is 10.dp larger than pin, the same 44.dp as touch.
     */
    val pinSelected = 44.dp
    val pinBorder = 2.5.dp
    val mapSheetPeek = 320.dp
    val categoryDot = 8.dp
    val chartBar = 22.dp
    val mapThumbnail = 104.dp
    val suggestionCard = 96.dp
    val formField = 58.dp
    val sheetHandleWidth = 40.dp
    val sheetHandleHeight = 4.dp
}
