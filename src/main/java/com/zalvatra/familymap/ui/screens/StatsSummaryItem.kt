package com.zalvatra.familymap.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.zalvatra.familymap.ui.model.UiStats

@Composable
private fun StatsSummaryItem(scope: LazyItemScope, stats: UiStats) {
    // Runs ScreenInset with the lazy item scope as its receiver.
    with(scope) {
        ScreenInset {
            StatsSummaryContent(stats)
        }
    }
}
