package com.zalvatra.familymap.ui.screens

import androidx.compose.runtime.Composable

import com.zalvatra.familymap.ui.model.UiStats

@Composable
private fun StatsCategoryChartContent(stats: UiStats) {
    // Only the category counts reach the card, not the rest of stats.
    CategoryChartCard(stats.categoryCounts)
}
