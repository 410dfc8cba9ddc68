/*
 * Fixed corner radii for notices, media cards and assistant surfaces.
 */
package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.unit.dp

object AppSurfaceRadius {
    val notice = 20.dp
    val mediaCard = 22.dp
    val assistantConfirmation = 16.dp
    val assistantItineraryCard = 20.dp
}
