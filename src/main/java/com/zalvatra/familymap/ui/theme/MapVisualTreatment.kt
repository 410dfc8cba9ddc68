package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Shadow colors and rendering values for the map screen.
 */
object MapVisualTreatment {
    /**
     * Colors are packed as 0xAARRGGBB, so the leading byte sets each shadow's opacity; most share
     * one RGB tint.
     */
    val searchShadow = Color(0x245A4628)
    val selectedChipShadow = Color(0x333D3428)
    val chipShadow = Color(0x1A5A4628)
    val floatingControlShadow = Color(0x2E5A4628)
    val selectedCarouselShadow = Color(0x335A4628)
    val carouselShadow = Color(0x245A4628)
    val markerShadow = Color(0x475A3214)

    // Alpha of the cream overlay drawn over the map.
    const val creamOverlayAlpha = 0.28f

    // Lightness adjustment applied to the Naver map.
    const val naverMapLightness = 0.06f
}
