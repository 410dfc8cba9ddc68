package com.zalvatra.familymap.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.zalvatra.familymap.ui.model.UiItinerary
import com.zalvatra.familymap.ui.theme.FamilyMapSpacing
import com.zalvatra.familymap.ui.theme.FamilyMapType
import com.zalvatra.familymap.ui.theme.LineIcons
import com.zalvatra.familymap.ui.theme.ScheduleEditorDetailTokens
import com.zalvatra.familymap.ui.theme.aiGold
import com.zalvatra.familymap.ui.theme.bark
import com.zalvatra.familymap.ui.theme.cardBorder
import com.zalvatra.familymap.ui.theme.ink
import com.zalvatra.familymap.ui.theme.paper
import com.zalvatra.familymap.ui.theme.referenceStatusBarCompensation
import com.zalvatra.familymap.ui.theme.taupe
import com.zalvatra.familymap.ui.theme.terracotta

/**
 * Top bar for the schedule detail screen. It has a back icon, a title and meta column, and an AI
 * icon that appears only when onAskAi is non-null.
 */
@Composable
internal fun ScheduleDetailHeader(
    itinerary: UiItinerary,
    onBack: () -> Unit,
    onAskAi: ((UiItinerary) -> Unit)?
) {
    // The top inset is the header token plus referenceStatusBarCompensation(), so changing either
    // value moves the whole header vertically.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = ScheduleEditorDetailTokens.headerHorizontal,
                top = ScheduleEditorDetailTokens.headerTop + referenceStatusBarCompensation(),
                end = ScheduleEditorDetailTokens.headerHorizontal,
                bottom = ScheduleEditorDetailTokens.headerBottom,
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The tap target is only the icon's headerIcon size, because clickable sits after size
        // with no extra padding.
        Icon(
            imageVector = LineIcons.back,
            contentDescription = "일정 목록으로",
            tint = bark,
            modifier = Modifier
                .size(ScheduleEditorDetailTokens.headerIcon)
                .clickable(onClick = onBack),
        )
        // weight(1f) gives this column all width left over by the icons, so a long title
        // ellipsizes instead of pushing the AI icon off-screen.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = ScheduleEditorDetailTokens.detailHeaderGap),
            verticalArrangement = Arrangement.spacedBy(FamilyMapSpacing.xxs),
        ) {
            Text(
                text = displayScheduleTitle(itinerary),
                color = ink,
                fontSize = ScheduleEditorDetailTokens.detailTitle,
                letterSpacing = ScheduleEditorDetailTokens.headerTracking,
                fontWeight = FontWeight.ExtraBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The meta line reads region · date range · trip length. It may wrap to a second line
            // before ellipsizing, unlike the single-line title.
            Text(
                text = "${displayScheduleRegion(itinerary.region)} · " +
                    "${formatScheduleDateRange(itinerary.startDate, itinerary.endDate)} · " +
                    tripDurationLabel(itinerary.startDate, itinerary.endDate),
                color = taupe,
                fontSize = FamilyMapType.metaLarge,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // When the callback is null, the icon is not composed at all and nothing holds its place,
        // so the column stretches to the row's end.
        if (onAskAi != null) {
            Icon(
                imageVector = LineIcons.sparkles,
                contentDescription = "AI에게 이 일정 묻기",
                tint = aiGold,
                modifier = Modifier
                    .size(ScheduleEditorDetailTokens.headerIcon)
                    .clickable { onAskAi(itinerary) },
            )
        }
    }
}

/**
 * Bottom action row. Each button takes weight(1f), so one visible button fills the full width.
 * When both are hidden, the row is empty but still reserves its bottom padding.
 */
@Composable
internal fun ScheduleDetailActions(
    itinerary: UiItinerary,
    onFilledAction: ((UiItinerary) -> Unit)?,
    onOutlinedAction: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = ScheduleEditorDetailTokens.screenHorizontal,
                end = ScheduleEditorDetailTokens.screenHorizontal,
                bottom = ScheduleEditorDetailTokens.contentGap,
            ),
        horizontalArrangement = Arrangement.spacedBy(ScheduleEditorDetailTokens.actionGap),
        verticalAlignment = Alignment.Top,
    ) {
        if (onFilledAction != null) {
            val actionShape = RoundedCornerShape(ScheduleEditorDetailTokens.actionRadius)
            // The shadow comes from Modifier.shadow using the token's offsetY as elevation,
            // clipped to the same actionShape. The Surface's own elevations are zero so only one
            // shadow is drawn.
            Surface(
                onClick = { onFilledAction(itinerary) },
                modifier = Modifier
                    .weight(1f)
                    .height(ScheduleEditorDetailTokens.actionHeight)
                    .shadow(
                        elevation = ScheduleEditorDetailTokens.actionShadow.offsetY,
                        shape = actionShape,
                        ambientColor = ScheduleEditorDetailTokens.actionShadow.color,
                        spotColor = ScheduleEditorDetailTokens.actionShadow.color,
                    ),
                shape = actionShape,
                color = terracotta,
                tonalElevation = 0.dp,
                shadowElevation = 0.dp,
                border = null,
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center,
                ) {
                    // The icon has no contentDescription because the adjacent label already names
                    // the action.
                    Icon(
                        imageVector = LineIcons.nametag,
                        contentDescription = null,
                        tint = Color.White,
                        modifier = Modifier.size(ScheduleEditorDetailTokens.actionIcon),
                    )
                    Text(
                        text = "인원/역할 수정",
                        modifier = Modifier.padding(start = ScheduleEditorDetailTokens.actionIconGap),
                        color = Color.White,
                        fontSize = FamilyMapType.body,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
        // Completed itineraries hide "장소 추가", so adding places is offered only while the trip is
        // not completed.
        if (!itinerary.isCompleted) {
            Surface(
                onClick = onOutlinedAction,
                modifier = Modifier
                    .weight(1f)
                    .height(ScheduleEditorDetailTokens.actionHeight),
                shape = RoundedCornerShape(ScheduleEditorDetailTokens.actionRadius),
                color = paper,
                tonalElevation = 0.dp,
                shadowElevation = 0.dp,
                border = BorderStroke(ScheduleEditorDetailTokens.divider, cardBorder),
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center,
                ) {
                    Icon(
                        imageVector = LineIcons.plus,
                        contentDescription = null,
                        tint = bark,
                        modifier = Modifier.size(ScheduleEditorDetailTokens.actionIcon),
                    )
                    Text(
                        text = "장소 추가",
                        modifier = Modifier.padding(start = ScheduleEditorDetailTokens.actionIconGap),
                        color = bark,
                        fontSize = FamilyMapType.body,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}
