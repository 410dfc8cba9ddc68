package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.unit.sp

object AppSurfaceType {
    val micro = 10.sp
    val bottomNavigation = 10.5.sp
    val tiny = 11.sp
    val caption = 12.sp
    val label = 13.sp
    /**
     * 12.5.sp sits between caption and label, out of size order.
     */
    val assistantSuggestion = 12.5.sp
}
