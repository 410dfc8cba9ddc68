package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.unit.dp

/**
 * Corner radii in dp; equal values keep separate names.
 */
object AppSurfaceRadius {
    val Notice = 20.dp
    val MediaCard = 22.dp
    val AssistantConfirmation = 16.dp
    val AssistantItineraryCard = 20.dp
}
