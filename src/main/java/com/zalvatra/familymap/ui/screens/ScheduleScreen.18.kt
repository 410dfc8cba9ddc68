package com.zalvatra.familymap.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import com.zalvatra.familymap.ui.model.UiItineraryStop
import com.zalvatra.familymap.ui.model.UiNaverPlace
import com.zalvatra.familymap.ui.model.categoryLabel
import com.zalvatra.familymap.ui.theme.FamilyMapSize
import com.zalvatra.familymap.ui.theme.InkSoft
import com.zalvatra.familymap.ui.theme.MemoryTypography
import com.zalvatra.familymap.ui.theme.ScheduleDesignTokens
import com.zalvatra.familymap.ui.theme.SkyBlue
import com.zalvatra.familymap.ui.theme.UiScale
import com.zalvatra.familymap.ui.theme.taupe
import com.zalvatra.familymap.ui.theme.terracotta

/**
 * Stateless apart from whether the details are open. Each edit callback receives a modified copy
 * of stop, and the caller decides whether to store it.
 */
@Composable
fun EditorStopRow(
    stop: UiItineraryStop,
    isFirst: Boolean,
    isLast: Boolean,
    resolving: Boolean,
    onMoveUp: (() -> Unit)?,
    onMoveDown: (() -> Unit)?,
    onArrivalChange: (UiItineraryStop) -> Unit,
    onDurationChange: (UiItineraryStop) -> Unit,
    onMemoChange: (UiItineraryStop) -> Unit,
    onLodgingToggle: (UiItineraryStop) -> Unit,
    onRemove: () -> Unit,
) {
    // Keyed on stop.id, so the open or closed state survives recreation and resets whenever this
    // row is given a different stop.
    var detailOpen by rememberSaveable(stop.id) { mutableStateOf(false) }
    Row(
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(ScheduleDesignTokens.rowGap),
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(ScheduleDesignTokens.microGap),
        ) {
            // A null callback disables the button, so the caller controls which stops can move by
            // passing null.
            IconButton(
                onClick = { onMoveUp?.invoke() },
                enabled = onMoveUp != null,
                modifier = Modifier.size(FamilyMapSize.iconButton),
            ) {
                Icon(Icons.Filled.Remove, contentDescription = "위로 이동")
            }
            IconButton(
                onClick = { onMoveDown?.invoke() },
                enabled = onMoveDown != null,
                modifier = Modifier.size(FamilyMapSize.iconButton),
            ) {
                Icon(Icons.Filled.Add, contentDescription = "아래로 이동")
            }
        }
        Card(
            shape = RoundedCornerShape(ScheduleDesignTokens.panelRadius),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
            modifier = Modifier.weight(1f),
        ) {
            Column(
                modifier = Modifier.padding(ScheduleDesignTokens.rowGap),
                verticalArrangement = Arrangement.spacedBy(ScheduleDesignTokens.microGap),
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(ScheduleDesignTokens.rowGap),
                ) {
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(UiScale.dp(1)),
                    ) {
                        Text(
                            text = stop.displayTitle,
                            fontWeight = FontWeight.Bold,
                            fontSize = MemoryTypography.body,
                        )
                        // Null parts are dropped before joining, e.g. address "Jeju" with memo
                        // "ticket 12" gives "Jeju · ticket 12". If both are null, or the result is
                        // blank, no subtitle line is drawn.
                        listOfNotNull(stop.address, stop.memo).joinToString(" · ").takeIf { it.isNotBlank() }?.let {
                            Text(it, color = taupe, fontSize = MemoryTypography.label, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        }
                    }
                    // Without a hotelName the badge falls back to the generic lodging label.
                    if (stop.isLodging) {
                        Surface(color = SkyBlue.copy(alpha = 0.28f), shape = RoundedCornerShape(ScheduleDesignTokens.badgeRadius)) {
                            Text(
                                text = "🛌 ${stop.hotelName ?: "숙소"}",
                                modifier = Modifier.padding(horizontal = ScheduleDesignTokens.cardGap, vertical = ScheduleDesignTokens.tinyGap),
                                color = InkSoft,
                                fontWeight = FontWeight.Bold,
                                fontSize = MemoryTypography.label,
                            )
                        }
                        Spacer(modifier = Modifier.width(ScheduleDesignTokens.microGap))
                    }
                    IconButton(onClick = { detailOpen = !detailOpen }) {
                        Icon(if (detailOpen) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore, contentDescription = "장소별 시간과 메모")
                    }
                    IconButton(onClick = onRemove) { Icon(Icons.Filled.Close, contentDescription = "삭제") }
                }
                if (detailOpen) {
                    // Five characters fit "HH:MM", e.g. "09:30". Any longer edit is ignored
                    // entirely, and clearing the field stores null instead of an empty string.
                    OutlinedTextField(
                        value = stop.startTime.orEmpty(),
                        onValueChange = { next ->
                            if (next.length <= 5) onArrivalChange(stop.copy(startTime = next.ifBlank { null }))
                        },
                        modifier = Modifier.fillMaxWidth(),
                        minLines = 1,
                        singleLine = true,
                        label = { Text("도착 시간") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        placeholder = { Text("00:00") },
                    )
                    OutlinedTextField(
                        value = stop.durationMinutes?.toString().orEmpty(),
                        onValueChange = { next ->
                            // Empty input clears the duration; otherwise accept up to four digits.
                            if (next.isEmpty()) {
                                onDurationChange(stop.copy(durationMinutes = null))
                            } else if (next.length <= 4 && next.all { it.isDigit() }) {
                                // The field shows durationMinutes back as an Int, so typing "0090"
                                // is stored as 90 and redisplayed as "90". Input with non-digits
                                // or more than four characters is dropped, keeping the value
                                // within 0 to 9999.
                                next.toIntOrNull()?.let { onDurationChange(stop.copy(durationMinutes = it)) }
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        minLines = 1,
                        singleLine = true,
                        label = { Text("체류 시간(분)") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        placeholder = { Text("0~9999분") },
                    )
                    // Input longer than 4000 characters is rejected whole, so an over-long paste
                    // leaves the memo unchanged rather than cut short. Blank text is stored as
                    // null, which also drops it from the subtitle above.
                    OutlinedTextField(
                        value = stop.memo.orEmpty(),
                        onValueChange = { next ->
                            if (next.length <= 4000) onMemoChange(stop.copy(memo = next.ifBlank { null }))
                        },
                        modifier = Modifier.fillMaxWidth(),
                        minLines = 2,
                        shape = RoundedCornerShape(ScheduleDesignTokens.cardGap),
                        placeholder = { Text("이 장소 메모 또는 예약번호") },
                    )
                    // Tapping anywhere on the row flips isLodging. The checkbox passes its own new
                    // value, so both routes produce the same copy.
                    Row(
                        modifier = Modifier.clickable { onLodgingToggle(stop.copy(isLodging = !stop.isLodging)) },
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(ScheduleDesignTokens.cardGap),
                    ) {
                        Checkbox(checked = stop.isLodging, onCheckedChange = { onLodgingToggle(stop.copy(isLodging = it)) })
                        Spacer(modifier = Modifier.weight(1f))
                        // The progress indicator only appears while resolving is true, and only
                        // when the details are open.
                        if (resolving) CircularProgressIndicator(modifier = Modifier.size(UiScale.dp(18)), strokeWidth = ScheduleDesignTokens.markerStroke)
                    }
                }
            }
        }
    }
}

@Composable
fun SearchResultRow(result: UiNaverPlace, onAdd: () -> Unit) {
    Card(
        shape = RoundedCornerShape(ScheduleDesignTokens.cardRadius),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(ScheduleDesignTokens.searchResultElevation),
    ) {
        Row(modifier = Modifier.padding(ScheduleDesignTokens.denseInset), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(ScheduleDesignTokens.microGap)) {
                Text(result.name, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(categoryLabel(result.category), fontSize = MemoryTypography.caption, color = terracotta)
                // A blank roadAddress, not only an empty one, falls back to address.
                Text(
                    text = result.roadAddress.ifBlank { result.address },
                    fontSize = MemoryTypography.label,
                    color = taupe,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // The minimum height keeps the button at least the touch-target size even when its
            // text is short.
            OutlinedButton(onClick = onAdd, modifier = Modifier.heightIn(min = FamilyMapSize.touch), shape = RoundedCornerShape(ScheduleDesignTokens.timelineInset)) { Text("추가") }
        }
    }
}
