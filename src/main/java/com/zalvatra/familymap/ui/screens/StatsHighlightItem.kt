package com.zalvatra.familymap.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.zalvatra.familymap.ui.model.UiStats

@Composable
private fun StatsHighlightItem(
    scope: LazyItemScope,
    stats: UiStats,
    imageLoader: suspend (String) -> ByteArray?,
) {
    // Unlike the other stats items, this one also forwards the suspend image loader.
    with(scope) {
        ScreenInset {
            StatsHighlightContent(stats, imageLoader)
        }
    }
}
