package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.unit.dp

object MapScreenTokens {

    // Search block and its filter control.
    val searchTop = 6.dp
    val searchStackGap = 10.dp
    val searchHorizontal = 16.dp
    val searchLeading = 16.dp
    val searchTrailing = 8.dp
    val searchInternalGap = 10.dp
    val searchIcon = 18.dp
    val searchFilter = 34.dp
    val searchFilterIcon = 16.dp

    // Category chips.
    val chipHeight = 34.dp
    val chipHorizontal = 14.dp

    // Photo clusters and single pins.
    val clusterGap = 5.dp
    /**
     * Cluster diameters step down from Large 54dp to Small 46dp; keep that order when retuning.
     */
    val clusterLarge = 54.dp
    val clusterMedium = 48.dp
    val clusterSmall = 46.dp
    val clusterBorder = 3.dp
    val clusterLabelHorizontal = 10.dp
    val clusterLabelVertical = 3.dp
    val clusterLabelGap = 2.dp
    val clusterLabelRadius = 11.dp
    val pin = 34.dp
    val pinBorder = 2.5.dp
    val pinIcon = 13.dp
    val pinShadowOffsetY = 3.dp
    val pinShadowBlur = 8.dp
    /**
     * Clusters cast a deeper, softer shadow than pins: 5dp offset and 14dp blur against 3dp and
     * 8dp.
     */
    val clusterShadowOffsetY = 5.dp
    val clusterShadowBlur = 14.dp

    // Current location control.
    val currentLocation = 44.dp
    val currentLocationIcon = 19.dp

    // Carousel and its cards.
    val carouselBottom = 104.dp
    val carouselGap = 10.dp
    val carouselHeaderHorizontal = 20.dp
    val carouselListHorizontal = 16.dp
    val carouselListGap = 12.dp
    val carouselCardWidth = 210.dp
    val carouselCardInset = 11.dp
    val carouselCardGap = 12.dp
    val carouselThumb = 60.dp
    val carouselSelectedBorder = 2.dp

    // Route line width and dash pattern.
    val routeWidth = 3.dp
    /**
     * One dash cycle is routeDash plus routeGap, 12dp, so the route shows much more gap than line.
     */
    val routeDash = 2.dp
    val routeGap = 10.dp
}
