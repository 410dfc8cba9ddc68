/*
 * Exposes one public 22dp corner radius for stats cards.
 */
package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.unit.dp

object StatsDesignTokens {
    val cardRadius = 22.dp
}
