/*
 * Font sizes in Compose sp for map search, filter, carousel, route and cluster text.
 */
package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

object MapDesignTypography {
    val search: TextUnit = 15.sp
    val filterLabel: TextUnit = 13.sp
    /**
     * Fractional sizes are valid, since the sp extension also accepts a Double.
     */
    val carouselTitle: TextUnit = 14.5.sp
    val tripMetadata: TextUnit = 12.sp
    val itineraryMetadata: TextUnit = 12.sp
    val placeMetadata: TextUnit = 12.sp
    val carouselMeta: TextUnit = 11.5.sp
    val routeStatus: TextUnit = 12.sp
    val routeSummary: TextUnit = 13.sp
    val clusterLarge: TextUnit = 18.sp
    val cluster: TextUnit = 16.sp
    val clusterCaption: TextUnit = 11.5.sp
}
