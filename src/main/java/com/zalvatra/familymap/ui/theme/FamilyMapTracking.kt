/*
 * Holds negative sp letter-spacing values for page, sheet and card titles.
 */
package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.unit.sp

object FamilyMapTracking {
    val pageTitle = (-0.5).sp
    val sheetTitle = (-0.4).sp
    val cardTitle = (-0.3).sp
}
