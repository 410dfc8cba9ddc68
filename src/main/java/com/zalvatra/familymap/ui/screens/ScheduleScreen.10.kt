package com.zalvatra.familymap.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.zalvatra.familymap.ui.model.UiItineraryStop
import com.zalvatra.familymap.ui.model.categoryLabel
import com.zalvatra.familymap.ui.model.withoutInternalReferences
import com.zalvatra.familymap.ui.theme.FamilyMapShadows
import com.zalvatra.familymap.ui.theme.ScheduleEditorDetailTokens
import com.zalvatra.familymap.ui.theme.accent
import com.zalvatra.familymap.ui.theme.ink
import com.zalvatra.familymap.ui.theme.paper
import com.zalvatra.familymap.ui.theme.taupe

@Composable
private fun ScheduleLodgingTimelineCard(
    stop: UiItineraryStop,
    modifier: Modifier = Modifier
) {
    val shape = RoundedCornerShape(ScheduleEditorDetailTokens.lodgingCardRadius)
    Surface(
        modifier = modifier.shadow(
            elevation = FamilyMapShadows.card.offsetY,
            shape = shape,
            ambientColor = FamilyMapShadows.card.color,
            spotColor = FamilyMapShadows.card.color
        ),
        shape = shape,
        color = paper
    ) {
        Column(
            modifier = Modifier.padding(
                horizontal = ScheduleEditorDetailTokens.lodgingHorizontal,
                vertical = ScheduleEditorDetailTokens.lodgingVertical
            ),
            verticalArrangement = Arrangement.spacedBy(ScheduleEditorDetailTokens.lodgingGap),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = displayScheduleStopName(stop),
                    modifier = Modifier.weight(1f),
                    color = ink,
                    fontSize = ScheduleEditorDetailTokens.timelineTitle,
                    fontWeight = FontWeight.ExtraBold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                Surface(
                    shape = RoundedCornerShape(ScheduleEditorDetailTokens.lodgingBadgeRadius),
                    color = ScheduleEditorDetailTokens.lodgingSoft
                ) {
                    LodgingIcon(modifier = Modifier.padding(ScheduleEditorDetailTokens.lodgingBadgePadding))
                }
            }
            Text(
                text = scheduleStopDescription(stop),
                color = taupe,
                fontSize = ScheduleEditorDetailTokens.timelineDescription,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

// Non-lodging stops prefer their memo; otherwise the road address, then the plain
// address, and finally the category label.
private fun scheduleStopDescription(stop: UiItineraryStop): String {
    // Road address wins; an address that is blank once internal references are stripped falls
    // through to the plain address, and realAddress is null only when both are blank.
    val realAddress = stop.roadAddress.withoutInternalReferences()
        .takeIf(String::isNotBlank)
        ?: stop.address.withoutInternalReferences()
            .takeIf(String::isNotBlank)
    // Lodging stops never show their memo, only an address or the category label.
    return if (stop.isLodging) {
        realAddress ?: stop.category.categoryLabel()
    } else {
        // A null memo, or one left blank after stripping, falls back to the address and then the
        // category label.
        stop.memo?.withoutInternalReferences()
            ?.takeIf(String::isNotBlank)
            ?: realAddress
            ?: stop.category.categoryLabel()
    }
}

@Composable
private fun LodgingIcon(modifier: Modifier = Modifier) {
    // All coordinates are fractions of the 14dp box, so they scale with it. At 14dp the base line
    // sits at 9.8dp, the top edge at 5.88dp and the legs end at 12.04dp.
    androidx.compose.foundation.Canvas(modifier = modifier.size(14.dp)) {
        val stroke = 1.6.dp.toPx()
        val base = size.height * 0.70f
        val top = size.height * 0.42f
        val left = size.width * 0.10f
        val right = size.width * 0.90f
        drawLine(
            color = accent,
            start = Offset(left, base),
            end = Offset(right, base),
            strokeWidth = stroke,
            cap = StrokeCap.Round
        )
        // Both legs sit one stroke width inside the base line's ends and run down from it.
        drawLine(
            color = accent,
            start = Offset(left + stroke, base),
            end = Offset(left + stroke, size.height * 0.86f),
            strokeWidth = stroke,
            cap = StrokeCap.Round
        )
        drawLine(
            color = accent,
            start = Offset(right - stroke, base),
            end = Offset(right - stroke, size.height * 0.86f),
            strokeWidth = stroke,
            cap = StrokeCap.Round
        )
        // These three strokes, together with the base line, outline a closed block between the
        // left leg's x and 32% of the width.
        drawLine(
            color = accent,
            start = Offset(left + stroke, base),
            end = Offset(left + stroke, top),
            strokeWidth = stroke,
            cap = StrokeCap.Round
        )
        drawLine(
            color = accent,
            start = Offset(left + stroke, top),
            end = Offset(size.width * 0.32f, top),
            strokeWidth = stroke,
            cap = StrokeCap.Round
        )
        drawLine(
            color = accent,
            start = Offset(size.width * 0.32f, top),
            end = Offset(size.width * 0.32f, base),
            strokeWidth = stroke,
            cap = StrokeCap.Round
        )
    }
}
