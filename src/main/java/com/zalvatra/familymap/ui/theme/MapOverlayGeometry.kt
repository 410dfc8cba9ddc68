package com.zalvatra.familymap.ui.theme

/**
 * Widths are in pixels, unlike the dp-based tokens. ClusterLabelMaxCharacters counts characters.
 */
internal object MapOverlayGeometry {
    const val ItineraryCaptionWidthPx = 130
    const val PlaceCaptionWidthPx = 140
    const val ClusterLabelMaxCharacters = 4
    const val RouteWidthPx = 7
    const val RouteOutlineWidthPx = 3
}
