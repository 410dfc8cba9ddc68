/*
 * Compile-time Float sizes for drawn map bitmaps; the Dp or Sp name suffix gives each unit, since
 * plain floats carry none.
 */
package com.zalvatra.familymap.ui.theme

internal object MapBitmapGeometry {
    const val pinSmallCornerRadiusDp = 3f
    const val clusterHeightDp = 46f
    const val clusterLabelTextSizeSp = 13f
    const val itineraryMarkerSizeDp = 38f
    const val itineraryMarkerInsetDp = 2f
    const val itineraryMarkerStrokeDp = 2.5f
    const val itineraryMarkerLabelTextSizeSp = 14f
}
