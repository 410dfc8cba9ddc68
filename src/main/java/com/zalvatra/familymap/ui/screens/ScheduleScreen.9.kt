package com.zalvatra.familymap.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.zalvatra.familymap.ui.model.UiItineraryStop
import com.zalvatra.familymap.ui.theme.ScheduleEditorDetailTokens
import com.zalvatra.familymap.ui.theme.ink
import com.zalvatra.familymap.ui.theme.mist
import com.zalvatra.familymap.ui.theme.taupe

// Timeline row for a regular schedule stop: a title, a description, and a planned time
// with an optional stay duration.
@Composable
private fun ScheduleRegularTimelineContent(stop: UiItineraryStop, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(ScheduleEditorDetailTokens.timelineRightGap),
        verticalAlignment = Alignment.Top,
    ) {
        // weight(1f) gives the text the remaining width, which keeps the time column pinned to the
        // right edge.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(ScheduleEditorDetailTokens.timelineTextGap),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = displayScheduleStopName(stop),
                color = ink,
                fontSize = ScheduleEditorDetailTokens.timelineTitle,
                fontWeight = FontWeight.ExtraBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = scheduleStopDescription(stop),
                color = taupe,
                fontSize = ScheduleEditorDetailTokens.timelineDescription,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The time column appears only when plannedTime is non-null and not blank. The stay
        // duration sits inside it, so a stop with stayMinutes but no time shows no duration.
        stop.plannedTime?.takeIf { it.isNotBlank() }?.let { time ->
            Column(horizontalAlignment = Alignment.End) {
                // take(5) keeps the first five characters, so "09:30:00" shows as "09:30" and
                // shorter strings pass unchanged. The "tnum" feature gives tabular figures, so
                // digits have equal width and times line up across rows.
                Text(
                    text = time.take(5),
                    color = ink,
                    fontSize = ScheduleEditorDetailTokens.timelineTime,
                    fontWeight = FontWeight.Bold,
                    style = TextStyle(fontFeatureSettings = "tnum"),
                )
                // A null stayMinutes hides the duration line and leaves the time alone.
                stop.stayMinutes?.let { minutes ->
                    Text(
                        text = formatStayDuration(minutes),
                        color = mist,
                        fontSize = ScheduleEditorDetailTokens.timelineDuration,
                        style = TextStyle(fontFeatureSettings = "tnum"),
                    )
                }
            }
        }
    }
}
