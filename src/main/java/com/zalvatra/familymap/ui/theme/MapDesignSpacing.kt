package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 地图浮层控件的内部间距。
 */
object MapDesignSpacing {
    /**
     * Alias of MapScreenTokens.SearchTop. Change that token, not this one.
     */
    val SearchStackTop: Dp = MapScreenTokens.SearchTop
    val SearchStackGap: Dp = 10.dp
    val SearchContentGap: Dp = 10.dp
    val SearchEmptyStart: Dp = 14.dp
    val SearchEmptyEnd: Dp = 6.dp
    val SearchEmptyVertical: Dp = 4.dp
    val EmptyNoticeContent: Dp = 16.dp

    val ItineraryPanelOuter: Dp = 12.dp
    val ItineraryPanelInner: Dp = 14.dp
    val ItineraryPanelGap: Dp = 9.dp
    val ItineraryDayGap: Dp = 7.dp

    val RouteProgressGap: Dp = 8.dp
    val RouteActionGap: Dp = 4.dp
    val RouteIconGap: Dp = 4.dp

    val PlaceMetaGap: Dp = 8.dp
    val CategoryBadgeHorizontal: Dp = 9.dp
    val CategoryBadgeVertical: Dp = 4.dp
    val CategoryBadgeGap: Dp = 5.dp
    val RatingGap: Dp = 3.dp

    /**
     * Carousel offset measured from the top of the bottom bar. It goes negative if CarouselBottom
     * is smaller than BottomBarTotal.
     */
    val CarouselContentBottom: Dp =
        MapScreenTokens.CarouselBottom - FamilyMapSize.BottomBarTotal
    val CarouselTextVertical: Dp = 2.dp
    /**
     * Fixed values, not derived from the carousel or bottom bar tokens.
     */
    val CurrentLocationContentBottom: Dp = 212.dp
    val AiPillContentBottom: Dp = 148.dp
    val MapContentTop: Dp = 140.dp
    val MapContentBottom: Dp = 200.dp
}
