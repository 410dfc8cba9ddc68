package com.zalvatra.familymap.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.zalvatra.familymap.ui.model.UiItineraryDay
import com.zalvatra.familymap.ui.model.UiItineraryStop
import com.zalvatra.familymap.ui.model.withoutInternalReferences
import com.zalvatra.familymap.ui.theme.ScheduleEditorDetailTokens
import com.zalvatra.familymap.ui.theme.ink
import com.zalvatra.familymap.ui.theme.taupe

// Horizontal row of "N일차" day chips; the editor variant uses its own gap and chip style.
@Composable
private fun ScheduleDayTabs(
    days: List<UiItineraryDay>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    editor: Boolean,
    itemColor: Color,
    modifier: Modifier = Modifier,
    fillMaxWidth: Boolean = true,
) {
    // fillMaxWidth is chained after the caller's modifier, so the caller's own size settings come
    // first in the chain.
    val rowModifier = if (fillMaxWidth) modifier.fillMaxWidth() else modifier
    LazyRow(
        modifier = rowModifier,
        horizontalArrangement =
            Arrangement.spacedBy(if (editor) ScheduleEditorDetailTokens.editorTabGap else ScheduleEditorDetailTokens.detailTabGap),
    ) {
        // Keys must be unique within a LazyRow, so a day without an id falls back to its date plus
        // its index, which keeps two id-less days on the same date apart.
        itemsIndexed(days, key = { index, day -> day.id ?: "${day.date}-$index" }) { index, day ->
            val active = index == selectedIndex
            // onSelect receives the list position, not the day id. The selected semantics lets
            // accessibility services announce which chip is active.
            val chipModifier =
                Modifier
                    .semantics { selected = active }
                    .clickable { onSelect(index) }
            if (editor) {
                ScheduleEditorTabChip(
                    label = "${index + 1}일차",
                    active = active,
                    color = itemColor,
                    modifier = chipModifier,
                )
            } else {
                ScheduleDetailTabChip(
                    label = "${index + 1}일차",
                    active = active,
                    color = itemColor,
                    modifier = chipModifier,
                )
            }
        }
    }
}

@Composable
private fun ScheduleDetailDayHeading(
    dayIndex: Int,
    day: UiItineraryDay,
) {
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(bottom = ScheduleEditorDetailTokens.dayHeadingBottom),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(ScheduleEditorDetailTokens.dayHeadingGap),
    ) {
        // dayIndex is zero-based, so index 0 is labelled "1일차", matching the tab chips.
        Text(
            text = "${dayIndex + 1}일차",
            color = ink,
            fontSize = ScheduleEditorDetailTokens.sectionTitle,
            fontWeight = FontWeight.ExtraBold,
            maxLines = 1,
        )
        // Falls back to the formatted date when the summary is missing or blank after cleanup.
        Text(
            text = day.summary?.withoutInternalReferences()?.takeIf(String::isNotBlank) ?: formatScheduleDate(day.date),
            modifier = Modifier.weight(1f),
            color = taupe,
            fontSize = ScheduleEditorDetailTokens.timelineDescription,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
private fun ScheduleTimeline(stops: List<UiItineraryStop>) {
    Column(
        modifier = Modifier.fillMaxWidth(),
    ) {
        // A single stop is passed both isFirst and isLast as true. An empty list renders an empty
        // column.
        stops.forEachIndexed { index, stop ->
            ScheduleTimelineItem(
                stop = stop,
                isFirst = index == 0,
                isLast = index == stops.lastIndex,
            )
        }
    }
}
