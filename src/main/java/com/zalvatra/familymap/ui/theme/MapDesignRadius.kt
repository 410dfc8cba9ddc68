package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Corner radii. The empty notice and the empty search card share 18dp.
 */
object MapDesignRadius {
    val CategoryBadge: Dp = 12.dp
    val EmptyNotice: Dp = 18.dp
    val SearchEmptyCard: Dp = 18.dp
    val ItineraryPanel: Dp = 22.dp
}
