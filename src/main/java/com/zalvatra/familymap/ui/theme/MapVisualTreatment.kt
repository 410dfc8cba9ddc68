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
    val SearchShadow = Color(0x245A4628)
    val SelectedChipShadow = Color(0x333D3428)
    val ChipShadow = Color(0x1A5A4628)
    val FloatingControlShadow = Color(0x2E5A4628)
    val SelectedCarouselShadow = Color(0x335A4628)
    val CarouselShadow = Color(0x245A4628)
    val MarkerShadow = Color(0x475A3214)

    // Alpha of the cream overlay drawn over the map.
    const val CreamOverlayAlpha = 0.28f

    // Lightness adjustment applied to the Naver map.
    const val NaverMapLightness = 0.06f
}
