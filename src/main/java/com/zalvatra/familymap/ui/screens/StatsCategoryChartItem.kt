package com.zalvatra.familymap.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.zalvatra.familymap.ui.model.UiStats

@Composable
private fun StatsCategoryChartItem(scope: LazyItemScope, stats: UiStats) {
    // Same inset wrapping as the summary item, around the category chart.
    with(scope) {
        ScreenInset {
            StatsCategoryChartContent(stats)
        }
    }
}
