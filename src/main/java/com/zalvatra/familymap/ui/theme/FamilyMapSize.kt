package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.unit.dp

object FamilyMapSize {
    val Touch = 44.dp
    val IconSmall = 16.dp
    val Icon = 22.dp
    val IconLarge = 24.dp
    val Search = 48.dp
    val FilterChip = 36.dp
    val BottomBar = 68.dp
    val BottomBarSafeArea = 16.dp
    /**
     * Bar plus safe area, 68 + 16 = 84.dp, so changing either one moves every layout that reserves
     * BottomBarTotal.
     */
    val BottomBarTotal = BottomBar + BottomBarSafeArea
    val BottomBarButtonNavigationThreshold = 32.dp
    val BottomBarItem = 56.dp
    val BottomBarRegularIconOffset = 6.dp
    val BottomBarFabOffset = 8.dp
    val BottomBarUploadLabelOffset = 10.dp
    val Fab = 52.dp
    val AiButtonHeight = 48.dp
    val AiButtonBottom = 100.dp
    val Cta = 54.dp
    val Pin = 34.dp
    val PinSelected = 44.dp
    val PinBorder = 2.5.dp
    val MapSheetPeek = 320.dp
    val CategoryDot = 8.dp
    val ChartBar = 22.dp
    val MapThumbnail = 104.dp
    val SuggestionCard = 96.dp
    val FormField = 58.dp
    val SheetHandleWidth = 40.dp
    val SheetHandleHeight = 4.dp
}
