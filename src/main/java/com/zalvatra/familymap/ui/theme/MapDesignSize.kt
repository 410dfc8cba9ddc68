package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object MapDesignSize {
    val ThinBorder: Dp = 1.dp
    val EmptySheetPlaceholderHeight: Dp = 1.dp

    val SearchTrailingVisual: Dp = 32.dp
    val RouteProgress: Dp = 16.dp
    val RouteProgressStroke: Dp = 2.dp
    val RouteActionIcon: Dp = 18.dp
    val DetailArrowIcon: Dp = 15.dp
    val RatingIcon: Dp = 16.dp
    val CategoryBadgeDot: Dp = 7.dp

    /**
     * Total horizontal space for one carousel card: the card width plus inset and selected border
     * on each side. Changing any of those three tokens changes this width.
     */
    val CarouselCardOuterWidth: Dp =
        MapScreenTokens.CarouselCardWidth +
            MapScreenTokens.CarouselCardInset * 2f +
            MapScreenTokens.CarouselSelectedBorder * 2f
}
