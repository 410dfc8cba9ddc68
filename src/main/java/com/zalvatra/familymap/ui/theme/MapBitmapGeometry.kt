package com.zalvatra.familymap.ui.theme

/**
 * Plain floats in dp or sp for drawing marker bitmaps. Convert by screen density first.
 */
internal object MapBitmapGeometry {
    const val PinSmallCornerRadiusDp = 3f
    const val ClusterHeightDp = 46f
    const val ClusterLabelTextSizeSp = 13f
    const val ItineraryMarkerSizeDp = 38f
    const val ItineraryMarkerInsetDp = 2f
    const val ItineraryMarkerStrokeDp = 2.5f
    const val ItineraryMarkerLabelTextSizeSp = 14f
}
