package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object GalleryDesignTokens {
    val modeToggleVisualHeight: Dp = 36.dp
    val heroRadius: Dp = 16.dp
    /**
     * This is the same 12.dp as GalleryScreenV2Tokens.tileRadius but a separate value. Edit both
     * to keep tiles matching.
     */
    val tileRadius: Dp = 12.dp
    val viewerSwipeThreshold: Dp = 56.dp
}
