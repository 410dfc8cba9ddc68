package com.zalvatra.familymap.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import com.zalvatra.familymap.ui.theme.LineIcons
import com.zalvatra.familymap.ui.theme.ScheduleEditorDetailTokens
import com.zalvatra.familymap.ui.theme.ink
import com.zalvatra.familymap.ui.theme.mist
import com.zalvatra.familymap.ui.theme.parchment
import com.zalvatra.familymap.ui.theme.taupe

@Composable
private fun ScheduleDateRangeRow(
    startDate: String,
    endDate: String,
    onRangeChange: (String, String) -> Unit
) {
    val context = LocalContext.current
    // This is parsed once per composition and only feeds the end picker's bounds.
    val startLocalDate = startDate.toLocalDateOrNull()

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = ScheduleEditorDetailTokens.infoRowVertical),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(ScheduleEditorDetailTokens.infoRowGap)
    ) {
        Icon(LineIcons.calendar, null, Modifier.size(ScheduleEditorDetailTokens.infoIcon), tint = mist)
        // The "tnum" setting uses tabular figures so the date keeps the same width as its digits
        // change.
        Text(
            formatEditorDate(startDate),
            modifier = Modifier.clickable {
                openScheduleDatePicker(context, startDate) { nextStart ->
                    // Move the end date along when the new start falls after it
                    val parsedEnd = endDate.toLocalDateOrNull()
                    val parsedNext = nextStart.toLocalDateOrNull()
                    // The end is kept when it equals the new start or when either date fails to
                    // parse. For example, a new start of the 12th with an end of the 10th gives an
                    // end of the 12th.
                    val nextEnd = if (parsedEnd != null && parsedNext != null && parsedEnd.isBefore(parsedNext)) {
                        nextStart
                    } else {
                        endDate
                    }
                    // Both dates go out in one callback so the caller never sees a start after the
                    // end.
                    onRangeChange(nextStart, nextEnd)
                }
            },
            color = ink,
            fontSize = ScheduleEditorDetailTokens.dateText,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            style = TextStyle(fontFeatureSettings = "tnum")
        )
        Text("–", color = mist, fontSize = ScheduleEditorDetailTokens.dateText)
        // The weight gives the end date the leftover width, which pushes the duration badge to the
        // row's end.
        Text(
            formatEditorDate(endDate),
            modifier = Modifier
                .weight(1f)
                .clickable {
                    // The end picker opens on the current end date and is bounded from the start
                    // date to 30 days after it. For example, a start of 1 March allows ends up to
                    // 31 March. When the start does not parse, both bounds are null. Only the end
                    // changes here, and the start is passed back unchanged.
                    openScheduleDatePicker(context, endDate, startLocalDate, startLocalDate?.plusDays(30)) { picked ->
                        onRangeChange(startDate, picked)
                    }
                },
            color = ink,
            fontSize = ScheduleEditorDetailTokens.dateText,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            style = TextStyle(fontFeatureSettings = "tnum")
        )
        Surface(shape = RoundedCornerShape(ScheduleEditorDetailTokens.durationRadius), color = parchment) {
            Text(
                tripDurationLabel(startDate, endDate),
                modifier = Modifier.padding(
                    horizontal = ScheduleEditorDetailTokens.durationHorizontal,
                    vertical = ScheduleEditorDetailTokens.durationVertical
                ),
                color = taupe,
                fontSize = ScheduleEditorDetailTokens.durationText,
                fontWeight = FontWeight.Bold,
                maxLines = 1
            )
        }
    }
}

@Composable
private fun ScheduleInfoDivider() {
    HorizontalDivider(thickness = ScheduleEditorDetailTokens.divider, color = parchment)
}
