package com.zalvatra.familymap.ui.screens

import androidx.compose.runtime.Composable

import com.zalvatra.familymap.ui.model.UiStats

@Composable
private fun StatsSummaryContent(stats: UiStats) {
    // The whole stats object is passed, unlike the chart and monthly cards.
    SummaryCard(stats)
}
