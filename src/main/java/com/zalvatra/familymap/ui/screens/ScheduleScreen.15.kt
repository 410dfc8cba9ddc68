package com.zalvatra.familymap.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import com.zalvatra.familymap.ui.theme.FamilyMapSize
import com.zalvatra.familymap.ui.theme.FamilyMapSpacing
import com.zalvatra.familymap.ui.theme.LineIcons
import com.zalvatra.familymap.ui.theme.MemoryStroke
import com.zalvatra.familymap.ui.theme.ScheduleEditorDetailTokens
import com.zalvatra.familymap.ui.theme.taupe

// The toggle that opens and closes the place-search control, drawn with a dashed rounded border.
@Composable
private fun ScheduleSearchToggle(open: Boolean, onClick: () -> Unit) {
    // The density is read here because LocalDensity.current can only be read in composition.
    // Inside drawBehind, the DrawScope converts the dash sizes itself.
    val radiusPx = with(LocalDensity.current) {
        ScheduleEditorDetailTokens.searchRadius.toPx()
    }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(ScheduleEditorDetailTokens.searchHeight)
            .drawBehind {
                // The dash array alternates on and off lengths: each dash is followed by a gap,
                // repeating around the border. The stroke is centred on the box edge.
                drawRoundRect(
                    color = ScheduleEditorDetailTokens.searchBorder,
                    cornerRadius = CornerRadius(radiusPx, radiusPx),
                    style = Stroke(
                        width = ScheduleEditorDetailTokens.searchDashWidth.toPx(),
                        pathEffect = PathEffect.dashPathEffect(
                            floatArrayOf(
                                ScheduleEditorDetailTokens.searchDash.toPx(),
                                ScheduleEditorDetailTokens.searchDashGap.toPx()
                            )
                        )
                    )
                )
            }
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Row(Modifier, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(ScheduleEditorDetailTokens.actionInternalGap)) {
            // The icon has no content description because the text beside it already names the
            // action. Both swap together when open changes.
            Icon(if (open) LineIcons.close else LineIcons.plus, null, Modifier.size(ScheduleEditorDetailTokens.searchIcon), tint = taupe)
            Text(if (open) "장소 검색 닫기" else "네이버 검색으로 장소 추가", color = taupe, fontSize = ScheduleEditorDetailTokens.searchText, fontWeight = FontWeight.SemiBold)
        }
    }
}

/** 장소 후보를 끌어올 네이버 지역 검색 입력 행. */
@Composable
private fun ScheduleSearchPanel(
    query: String,
    isSearching: Boolean,
    onQueryChange: (String) -> Unit,
    onSearchClick: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(FamilyMapSpacing.sm),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the field all the width the button leaves free.
        OutlinedTextField(
            value = query,
            onValueChange = onQueryChange,
            modifier = Modifier.weight(1f),
            label = { Text("예: 한라수목원 산책로") },
            singleLine = true,
            shape = RoundedCornerShape(ScheduleEditorDetailTokens.searchRadius)
        )
        // The button is disabled while isSearching is true, so a second search cannot start until
        // the current one ends. heightIn keeps at least the touch-target height.
        FilledTonalButton(
            onClick = onSearchClick,
            modifier = Modifier.heightIn(min = FamilyMapSize.touch),
            enabled = !isSearching,
            shape = RoundedCornerShape(ScheduleEditorDetailTokens.searchRadius),
            contentPadding = PaddingValues(
                horizontal = ScheduleEditorDetailTokens.stopsCardHorizontal,
                vertical = ScheduleEditorDetailTokens.stopRowVertical
            )
        ) {
            // The spinner uses the same size as the icon, so the button keeps its size when the
            // state flips.
            if (isSearching) {
                CircularProgressIndicator(
                    Modifier.size(ScheduleEditorDetailTokens.searchIcon),
                    strokeWidth = MemoryStroke.progress
                )
            } else {
                // This description is the button's only accessible label, because the button shows
                // no text.
                Icon(LineIcons.search, contentDescription = "장소 검색", modifier = Modifier.size(ScheduleEditorDetailTokens.searchIcon))
            }
        }
    }
}
