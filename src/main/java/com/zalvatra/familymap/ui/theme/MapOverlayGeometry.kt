package com.zalvatra.familymap.ui.theme

/**
 * Widths are in pixels, unlike the dp-based tokens. clusterLabelMaxCharacters counts characters.
 */
internal object MapOverlayGeometry {
    const val itineraryCaptionWidthPx = 130
    const val placeCaptionWidthPx = 140
    const val clusterLabelMaxCharacters = 4
    const val routeWidthPx = 7
    const val routeOutlineWidthPx = 3
}
