package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.unit.sp

object AppSurfaceType {
    val Micro = 10.sp
    val BottomNavigation = 10.5.sp
    val Tiny = 11.sp
    val Caption = 12.sp
    val Label = 13.sp
    /**
     * 12.5.sp sits between Caption and Label, out of size order.
     */
    val AssistantSuggestion = 12.5.sp
}
