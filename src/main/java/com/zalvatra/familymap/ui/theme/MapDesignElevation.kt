/*
 * Shadow elevations in Compose Dp for map chips, cards and the itinerary panel.
 */
package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object MapDesignElevation {
    val chip: Dp = 1.dp
    val searchEmptyCard: Dp = 3.dp
    val selectedChip: Dp = 2.dp
    val itineraryPanel: Dp = 7.dp
}
