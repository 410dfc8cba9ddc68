package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * Sizes in sp, so they follow the system font scale. The 12sp metadata sizes are separate values,
 * so changing one leaves the others alone.
 */
object MapDesignTypography {
    val Search: TextUnit = 15.sp
    val FilterLabel: TextUnit = 13.sp
    val CarouselTitle: TextUnit = 14.5.sp
    val TripMetadata: TextUnit = 12.sp
    val ItineraryMetadata: TextUnit = 12.sp
    val PlaceMetadata: TextUnit = 12.sp
    val CarouselMeta: TextUnit = 11.5.sp
    val RouteStatus: TextUnit = 12.sp
    val RouteSummary: TextUnit = 13.sp
    val ClusterLarge: TextUnit = 18.sp
    val Cluster: TextUnit = 16.sp
    val ClusterCaption: TextUnit = 11.5.sp
}
