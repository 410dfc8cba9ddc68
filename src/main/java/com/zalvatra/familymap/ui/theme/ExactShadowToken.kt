/*
 * Immutable value with data-class equality that holds one shadow's vertical offset, blur and
 * color.
 */
package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

data class ExactShadowToken(
    val offsetY: Dp,
    val blur: Dp,
    val color: Color,
)
