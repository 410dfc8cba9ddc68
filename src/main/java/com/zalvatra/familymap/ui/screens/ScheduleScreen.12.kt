package com.zalvatra.familymap.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import com.zalvatra.familymap.ui.schedule.ItineraryEditorDraft
import com.zalvatra.familymap.ui.theme.FamilyMapShadows
import com.zalvatra.familymap.ui.theme.LineIcons
import com.zalvatra.familymap.ui.theme.ScheduleEditorDetailTokens
import com.zalvatra.familymap.ui.theme.paper

// The editor's info card: a surface with title, region, date range and optional notes rows.
// Placeholder names for title and region are shown as empty fields.
@Composable
fun ScheduleEditorInfoCard(
    draft: ItineraryEditorDraft,
    onDraftChanged: (ItineraryEditorDraft) -> Unit,
    onDatesChanged: (startDate: String, endDate: String) -> Unit,
) {
    // The shadow and the surface share one shape so the shadow outline matches the clipped
    // corners.
    val cardShape = RoundedCornerShape(ScheduleEditorDetailTokens.infoCardRadius)
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(
                elevation = FamilyMapShadows.card.offsetY,
                shape = cardShape,
                ambientColor = FamilyMapShadows.card.color,
                spotColor = FamilyMapShadows.card.color,
            ),
        shape = cardShape,
        color = paper,
    ) {
        Column(
            modifier = Modifier.padding(
                horizontal = ScheduleEditorDetailTokens.infoCardHorizontal,
                vertical = ScheduleEditorDetailTokens.infoCardVertical,
            ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // A placeholder title is displayed as empty so the hint shows instead. The draft keeps
            // the placeholder until the user types.
            ScheduleEditorTextRow(
                icon = LineIcons.edit,
                value = draft.title.takeUnless(::isPlaceholderName).orEmpty(),
                placeholder = "일정 이름",
                onValueChange = { onDraftChanged(draft.copy(title = it)) },
            )
            ScheduleInfoDivider()
            ScheduleEditorTextRow(
                icon = LineIcons.pin,
                value = draft.region.takeUnless(::isPlaceholderName).orEmpty(),
                placeholder = "여행 지역",
                onValueChange = { onDraftChanged(draft.copy(region = it)) },
            )
            ScheduleInfoDivider()
            // Dates go through their own callback, with both ends passed together, instead of
            // being copied into the draft here.
            ScheduleDateRangeRow(
                startDate = draft.startDate,
                endDate = draft.endDate,
                onDatesChanged = onDatesChanged,
            )
            // The notes row shows only while the notes are non-blank. Clearing them to blank
            // removes the row on the next recomposition, and this card offers no way to add notes
            // back.
            if (draft.notes.isNotBlank()) {
                // The divider sits inside the condition so the card never ends with a trailing
                // divider.
                ScheduleInfoDivider()
                ScheduleEditorTextRow(
                    icon = LineIcons.edit,
                    value = draft.notes,
                    placeholder = "메모 (선택)",
                    onValueChange = { onDraftChanged(draft.copy(notes = it)) },
                    singleLine = false,
                )
            }
        }
    }
}
