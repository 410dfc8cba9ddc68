package com.zalvatra.familymap.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import com.zalvatra.familymap.ui.model.UiItineraryStop
import com.zalvatra.familymap.ui.theme.FamilyMapSpacing
import com.zalvatra.familymap.ui.theme.LineIcons
import com.zalvatra.familymap.ui.theme.ScheduleEditorDetailTokens
import com.zalvatra.familymap.ui.theme.cardBorder
import com.zalvatra.familymap.ui.theme.categoryColor
import com.zalvatra.familymap.ui.theme.paper

// One stop on the schedule timeline: the connector line and dot, followed by the stop's content.
@Composable
private fun ScheduleTimelineItem(
    stop: UiItineraryStop,
    isFirst: Boolean,
    isLast: Boolean,
) {
    val dotSize = if (stop.isLodging) {
        ScheduleEditorDetailTokens.timelineLodgingDot
    } else {
        ScheduleEditorDetailTokens.timelineDot
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .drawBehind {
                // This draws behind the row's children, so the dot covers the line where they
                // overlap. The line spans the full row height, bottom padding included, so one
                // item's line meets the next one's. On the last item the line still runs to the
                // bottom of its content.
                val lineX = ScheduleEditorDetailTokens.timelineLineX.toPx()

                // The first item's line starts below the top edge instead of at it.
                drawLine(
                    color = cardBorder,
                    start = Offset(
                        x = lineX,
                        y = if (isFirst) ScheduleEditorDetailTokens.timelineLineTop.toPx() else 0f
                    ),
                    end = Offset(lineX, size.height),
                    strokeWidth = ScheduleEditorDetailTokens.timelineLineWidth.toPx()
                )
            }
            .padding(
                bottom = if (isLast) FamilyMapSpacing.none
                else ScheduleEditorDetailTokens.timelineItemBottom
            ),
        verticalAlignment = Alignment.Top
    ) {
        // The fixed-width column starts every stop's content at the same x, whatever the dot size.
        Box(
            modifier = Modifier.width(ScheduleEditorDetailTokens.timelineInset),
            contentAlignment = Alignment.TopStart
        ) {
            // Lodging stops invert the colors: the dot is filled with the lodging color, has a
            // paper border and has no top offset. Regular stops get a paper fill and a border in
            // their own category's color.
            Box(
                modifier = Modifier
                    .padding(
                        top = if (stop.isLodging) {
                            FamilyMapSpacing.none
                        } else {
                            ScheduleEditorDetailTokens.timelineDotTop
                        }
                    )
                    .size(dotSize)
                    .background(
                        color = if (stop.isLodging)
                            categoryColor("LODGING") else paper,
                        shape = CircleShape
                    )
                    .border(
                        width = ScheduleEditorDetailTokens.timelineDotBorder,
                        color = if (stop.isLodging)
                            paper else categoryColor(stop.category),
                        shape = CircleShape
                    ),
                contentAlignment = Alignment.Center
            ) {
                // Only lodging dots show a glyph. It is decorative, so it has no content
                // description.
                if (stop.isLodging) {
                    Icon(
                        imageVector = LineIcons.lodging,
                        contentDescription = null,
                        modifier = Modifier.size(
                            ScheduleEditorDetailTokens.lodgingGlyph
                        ),
                        tint = paper
                    )
                }
            }
        }

        // weight(1f) gives the content all the width left after the inset column.
        if (stop.isLodging) {
            ScheduleLodgingTimelineCard(stop, Modifier.weight(1f))
        } else {
            ScheduleRegularTimelineContent(stop, Modifier.weight(1f))
        }
    }
}
