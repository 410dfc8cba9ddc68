package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Shadow depths. A selected chip sits one step above a plain chip, 2dp versus 1dp.
 */
object MapDesignElevation {
    val Chip: Dp = 1.dp
    val SearchEmptyCard: Dp = 3.dp
    val SelectedChip: Dp = 2.dp
    val ItineraryPanel: Dp = 7.dp
}
