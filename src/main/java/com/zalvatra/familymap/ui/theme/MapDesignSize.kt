/*
 * Compose Dp sizes for map borders, icons and progress indicators, plus one derived width.
 */
package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object MapDesignSize {
    val thinBorder: Dp = 1.dp
    val emptySheetPlaceholderHeight: Dp = 1.dp

    val searchTrailingVisual: Dp = 32.dp
    val routeProgress: Dp = 16.dp
    val routeChipProgress: Dp = 14.dp
    val routeProgressStroke: Dp = 2.dp
    val routeFilterCar: Dp = 18.dp
    val detailArrowIcon: Dp = 15.dp
    val ratingIcon: Dp = 16.dp
    val categoryBadgeDot: Dp = 7.dp

    /**
     * Card width plus inset and selected border, each counted for both sides, so it tracks those
     * MapScreenTokens values.
     */
    val carouselCardOuterWidth: Dp =
        MapScreenTokens.carouselCardWidth +
            MapScreenTokens.carouselCardInset * 2f +
            MapScreenTokens.carouselSelectedBorder * 2f
}
