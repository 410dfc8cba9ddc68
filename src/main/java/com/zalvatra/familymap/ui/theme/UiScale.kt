package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Design units of the reference layout to dp (one unit is one dp).
object UiScale {
    fun dp(value: Int): Dp = value.dp
}
