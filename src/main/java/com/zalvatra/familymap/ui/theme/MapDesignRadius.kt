/*
 * Corner radii in Compose Dp; emptyNotice and searchEmptyCard are set separately, both at 18 dp.
 */
package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object MapDesignRadius {
    val categoryBadge: Dp = 12.dp
    val emptyNotice: Dp = 18.dp
    val searchEmptyCard: Dp = 18.dp
    val itineraryPanel: Dp = 22.dp
}
