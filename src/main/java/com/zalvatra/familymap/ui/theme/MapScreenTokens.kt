package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.unit.dp

object MapScreenTokens {

    // Search block and its filter control.
    val SearchTop = 6.dp
    val SearchStackGap = 10.dp
    val SearchHorizontal = 16.dp
    val SearchLeading = 16.dp
    val SearchTrailing = 8.dp
    val SearchInternalGap = 10.dp
    val SearchIcon = 18.dp
    val SearchFilter = 34.dp
    val SearchFilterIcon = 16.dp

    // Category chips.
    val ChipHeight = 34.dp
    val ChipHorizontal = 14.dp

    // Photo clusters and single pins.
    val ClusterGap = 5.dp
    /**
     * Cluster diameters step down from Large 54dp to Small 46dp; keep that order when retuning.
     */
    val ClusterLarge = 54.dp
    val ClusterMedium = 48.dp
    val ClusterSmall = 46.dp
    val ClusterBorder = 3.dp
    val ClusterLabelHorizontal = 10.dp
    val ClusterLabelVertical = 3.dp
    val ClusterLabelGap = 2.dp
    val ClusterLabelRadius = 11.dp
    val Pin = 34.dp
    val PinBorder = 2.5.dp
    val PinIcon = 13.dp
    val PinShadowOffsetY = 3.dp
    val PinShadowBlur = 8.dp
    /**
     * Clusters cast a deeper, softer shadow than pins: 5dp offset and 14dp blur against 3dp and
     * 8dp.
     */
    val ClusterShadowOffsetY = 5.dp
    val ClusterShadowBlur = 14.dp

    // Current location control.
    val CurrentLocation = 44.dp
    val CurrentLocationIcon = 19.dp

    // Carousel and its cards.
    val CarouselBottom = 104.dp
    val CarouselGap = 10.dp
    val CarouselHeaderHorizontal = 20.dp
    val CarouselListHorizontal = 16.dp
    val CarouselListGap = 12.dp
    val CarouselCardWidth = 210.dp
    val CarouselCardInset = 11.dp
    val CarouselCardGap = 12.dp
    val CarouselThumb = 60.dp
    val CarouselSelectedBorder = 2.dp

    // Route line width and dash pattern.
    val RouteWidth = 3.dp
    /**
     * One dash cycle is RouteDash plus RouteGap, 12dp, so the route shows much more gap than line.
     */
    val RouteDash = 2.dp
    val RouteGap = 10.dp
}
