package com.zalvatra.familymap.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import com.zalvatra.familymap.ui.model.UiItineraryStop
import com.zalvatra.familymap.ui.theme.FamilyMapSize
import com.zalvatra.familymap.ui.theme.FamilyMapSpacing
import com.zalvatra.familymap.ui.theme.flameDeep
import com.zalvatra.familymap.ui.theme.ink
import com.zalvatra.familymap.ui.theme.mist
import com.zalvatra.familymap.ui.theme.paper
import com.zalvatra.familymap.ui.theme.parchment
import com.zalvatra.familymap.ui.theme.taupe
import com.zalvatra.familymap.ui.theme.LineIcons
import com.zalvatra.familymap.ui.theme.MemoryTypography
import com.zalvatra.familymap.ui.theme.ScheduleDesignTokens
import com.zalvatra.familymap.ui.theme.ScheduleEditorDetailTokens

// Draws one editable itinerary stop; tapping the header row expands its details section.
@Composable
private fun EditorStopRow(
    stopNumber: Int,
    stop: UiItineraryStop,
    upEnabled: Boolean,
    downEnabled: Boolean,
    onMoveUp: () -> Unit,
    onMoveDown: () -> Unit,
    onChange: (UiItineraryStop) -> Unit,
    onRemove: () -> Unit,
) {
    // Expansion is keyed on id, name and position, so the details collapse when the row moves or
    // is renamed. Edits to time, stay, memo or lodging leave it open because those fields are not
    // keys.
    var expanded by remember(stop.id, stop.name, stop.position) { mutableStateOf(false) }
    Column {
        Row(
            Modifier.fillMaxWidth().clickable { expanded = !expanded }.padding(vertical = ScheduleEditorDetailTokens.stopRowVertical),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(ScheduleEditorDetailTokens.stopRowGap),
        ) {
            Box(
                Modifier.size(ScheduleEditorDetailTokens.stopNumber).background(ink, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // Tabular figures keep every digit the same width, so one- and two-digit stop
                // numbers sit evenly in the circle.
                Text(
                    stopNumber.toString(),
                    color = paper,
                    fontSize = ScheduleEditorDetailTokens.stopNumberText,
                    fontWeight = FontWeight.Bold,
                    style = TextStyle(fontFeatureSettings = "tnum"),
                )
            }
            // weight(1f) gives the texts only the width left over, so long names ellipsize instead
            // of pushing the icon off the row.
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(ScheduleEditorDetailTokens.timelineTextGap),
            ) {
                Text(
                    displayScheduleStopName(stop),
                    color = ink,
                    fontSize = ScheduleEditorDetailTokens.editorStopTitle,
                    fontWeight = FontWeight.ExtraBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    editorStopMeta(stop),
                    color = taupe,
                    fontSize = ScheduleEditorDetailTokens.editorStopMeta,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // This icon has no click handler of its own. Its description tracks the expanded state
            // so screen readers announce what tapping the row will do.
            Icon(
                LineIcons.moreVertical,
                contentDescription = if (expanded) "세부 정보 접기" else "세부 정보 편집",
                tint = mist,
                modifier = Modifier.size(ScheduleEditorDetailTokens.moreIcon),
            )
        }
        if (expanded) {
            HorizontalDivider(thickness = ScheduleEditorDetailTokens.divider, color = parchment)
            Column(
                Modifier.padding(horizontal = ScheduleDesignTokens.denseInset, vertical = FamilyMapSpacing.md),
                verticalArrangement = Arrangement.spacedBy(ScheduleDesignTokens.fieldGap),
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(FamilyMapSpacing.sm), verticalAlignment = Alignment.Top) {
                    // Planned time is stored as typed. "HH:mm" is only a placeholder and nothing
                    // here checks the format. Blank text is saved as null, not "".
                    OutlinedTextField(
                        value = stop.plannedTime.orEmpty(),
                        onValueChange = { value -> onChange(stop.copy(plannedTime = value.ifBlank { null })) },
                        label = { Text("예정 시간") },
                        placeholder = { Text("HH:mm") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(ScheduleDesignTokens.fieldRadius),
                    )
                    // Only text that parses as an Int is kept. Blank, non-digit or out-of-range
                    // input becomes null, and since the field shows stayMinutes, the box then
                    // empties. For example, "90" gives 90 and "9a" gives null.
                    OutlinedTextField(
                        value = stop.stayMinutes?.toString().orEmpty(),
                        onValueChange = { value -> onChange(stop.copy(stayMinutes = value.toIntOrNull())) },
                        label = { Text("체류 시간 (분)") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(ScheduleDesignTokens.fieldRadius),
                    )
                }
                // Blank memos are saved as null, the same as planned time.
                OutlinedTextField(
                    value = stop.memo.orEmpty(),
                    onValueChange = { value -> onChange(stop.copy(memo = value.ifBlank { null })) },
                    label = { Text("메모") },
                    minLines = 2,
                    maxLines = 4,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(ScheduleDesignTokens.fieldRadius),
                )
                // The whole row toggles lodging, not just the checkbox. Both paths keep the pair
                // in step: isLodging true always goes with markerType "LODGING", and false always
                // clears markerType to null, whatever it held before.
                Row(
                    Modifier.fillMaxWidth().clickable {
                        onChange(
                            if (stop.isLodging) {
                                stop.copy(isLodging = false, markerType = null)
                            } else {
                                stop.copy(isLodging = true, markerType = "LODGING")
                            },
                        )
                    }.heightIn(min = FamilyMapSize.touch).padding(vertical = FamilyMapSpacing.xxs),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // This repeats the row's mapping, so tapping the box or the label gives the
                    // same stop.
                    Checkbox(
                        checked = stop.isLodging,
                        onCheckedChange = { value ->
                            onChange(if (value) stop.copy(isLodging = true, markerType = "LODGING") else stop.copy(isLodging = false, markerType = null))
                        },
                    )
                    Column(Modifier.weight(1f).padding(start = FamilyMapSpacing.xxs)) {
                        Text("숙소로 표시", fontWeight = FontWeight.Bold)
                        Text("지도와 일정에서 숙소 마커로 구분합니다.", color = taupe, fontSize = MemoryTypography.caption)
                    }
                }
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
                    // The caller decides whether moving is allowed, through upEnabled and
                    // downEnabled.
                    IconButton(onMoveUp, enabled = upEnabled) { Icon(LineIcons.chevronUp, contentDescription = "위로", tint = ink) }
                    IconButton(onMoveDown, enabled = downEnabled) { Icon(LineIcons.chevronDown, contentDescription = "아래로", tint = ink) }
                    // The minimum touch height keeps the delete target as tall as the lodging row.
                    TextButton(onRemove, modifier = Modifier.heightIn(min = FamilyMapSize.touch)) {
                        Icon(LineIcons.delete, contentDescription = null, tint = flameDeep, modifier = Modifier.size(ScheduleDesignTokens.eventIcon))
                        Spacer(Modifier.width(FamilyMapSpacing.xs))
                        Text("삭제", color = flameDeep, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}
