package com.zalvatra.familymap.ui.screens

import androidx.compose.runtime.Composable

import com.zalvatra.familymap.ui.model.UiStats

@Composable
private fun StatsMonthlyContent(stats: UiStats) {
    // Only the monthly trip counts are passed; other stats fields stay unused.
    MonthlyRecordsCard(stats.monthlyTripCounts)
}
