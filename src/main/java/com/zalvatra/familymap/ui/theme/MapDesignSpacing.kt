package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Inner spacing of the controls floating over the map.
 */
object MapDesignSpacing {
    /**
     * Alias of MapScreenTokens.searchTop. Change that token, not this one.
     */
    val searchStackTop: Dp = MapScreenTokens.searchTop
    val searchStackGap: Dp = 10.dp
    val searchContentGap: Dp = 10.dp
    val searchEmptyStart: Dp = 14.dp
    val searchEmptyEnd: Dp = 6.dp
    val searchEmptyVertical: Dp = 4.dp
    val emptyNoticeContent: Dp = 16.dp

    val itineraryPanelOuter: Dp = 12.dp
    val itineraryPanelInner: Dp = 14.dp
    val itineraryPanelGap: Dp = 9.dp
    val itineraryDayGap: Dp = 7.dp

    val routeProgressGap: Dp = 8.dp
    val routeChipProgressGap: Dp = 6.dp
    val routeActionGap: Dp = 4.dp
    val routeIconGap: Dp = 4.dp

    val placeMetaGap: Dp = 8.dp
    val categoryBadgeHorizontal: Dp = 9.dp
    val categoryBadgeVertical: Dp = 4.dp
    val categoryBadgeGap: Dp = 5.dp
    val ratingGap: Dp = 3.dp

    /**
     * Carousel offset measured from the top of the bottom bar. It goes negative if carouselBottom
     * is smaller than bottomBarTotal.
     */
    val carouselContentBottom: Dp =
        MapScreenTokens.carouselBottom - FamilyMapSize.bottomBarTotal
    val carouselTextVertical: Dp = 2.dp
    /**
     * Fixed values, not derived from the carousel or bottom bar tokens.
     */
    val currentLocationContentBottom: Dp = 212.dp
    val aiPillContentBottom: Dp = 148.dp
    val mapContentTop: Dp = 140.dp
    val mapContentBottom: Dp = 200.dp
}
