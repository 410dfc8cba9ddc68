package com.zalvatra.familymap.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.zalvatra.familymap.ui.model.UiStats

@Composable
private fun StatsMonthlyItem(scope: LazyItemScope, stats: UiStats) {
    // Wraps the monthly card in ScreenInset within the lazy item scope.
    with(scope) {
        ScreenInset {
            StatsMonthlyContent(stats)
        }
    }
}
