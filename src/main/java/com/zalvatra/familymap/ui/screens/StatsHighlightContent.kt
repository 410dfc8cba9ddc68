package com.zalvatra.familymap.ui.screens

import androidx.compose.runtime.Composable

import com.zalvatra.familymap.ui.model.UiStats

@Composable
private fun StatsHighlightContent(
    stats: UiStats,
    imageLoader: suspend (String) -> ByteArray?,
) {
    // The loader is forwarded unchanged; its declared result may be null.
    HighlightCard(stats, imageLoader)
}
