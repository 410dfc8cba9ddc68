package com.zalvatra.familymap.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.zalvatra.familymap.ui.model.UiItinerary
import com.zalvatra.familymap.ui.theme.FamilyMapElevation
import com.zalvatra.familymap.ui.theme.FamilyMapRadius
import com.zalvatra.familymap.ui.theme.FamilyMapShadows
import com.zalvatra.familymap.ui.theme.FamilyMapTracking
import com.zalvatra.familymap.ui.theme.FamilyMapType
import com.zalvatra.familymap.ui.theme.MemoryStroke
import com.zalvatra.familymap.ui.theme.ScheduleDesignTokens
import com.zalvatra.familymap.ui.theme.ScheduleScreenV2Tokens
import com.zalvatra.familymap.ui.theme.bark
import com.zalvatra.familymap.ui.theme.cardBorder
import com.zalvatra.familymap.ui.theme.cream
import com.zalvatra.familymap.ui.theme.ink
import com.zalvatra.familymap.ui.theme.paper
import com.zalvatra.familymap.ui.theme.taupe
import com.zalvatra.familymap.ui.theme.terracotta

// Card for one itinerary: a hero band with a thumbnail, the title and meta line,
// an optional lodging entry and the action buttons.
@Composable
private fun ScheduleCard(
    itinerary: UiItinerary,
    onOpen: () -> Unit,
    onEdit: () -> Unit,
    onMapRequested: ((UiItinerary) -> Unit)?
) {
    // Flattening keeps day order and then stop order within each day, which the first-match search
    // below relies on.
    val stops = itinerary.days.flatMap { it.stops }
    // Takes the first lodging stop whose name is not a placeholder, searching the days in order,
    // so the earliest real lodging wins. If every lodging stop has a placeholder name, or there is
    // none, this is null and the lodging panel is left out.
    val lodging = stops.firstOrNull { it.isLodging && !isPlaceholderName(it.name) }
    val cardShape = RoundedCornerShape(FamilyMapRadius.card)

    // The whole card opens the itinerary. The two action buttons handle their own taps, so
    // pressing them never triggers onOpen as well.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(
                elevation = FamilyMapElevation.raisedCard,
                shape = cardShape,
                ambientColor = FamilyMapShadows.raised.color,
                spotColor = FamilyMapShadows.raised.color
            )
            .clickable(onClick = onOpen),
        shape = cardShape,
        color = paper
    ) {
        Column {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(ScheduleScreenV2Tokens.heroHeight)
                    .background(
                        Brush.linearGradient(
                            listOf(ScheduleScreenV2Tokens.heroStart, ScheduleScreenV2Tokens.heroEnd)
                        )
                    )
            ) {
                // The thumbnail badge sits at the top-start corner of the gradient hero, inset by
                // badgeInset. The ink fill shows through wherever the thumbnail leaves gaps.
                Surface(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(ScheduleScreenV2Tokens.badgeInset),
                    shape = RoundedCornerShape(FamilyMapRadius.thumbnail),
                    color = ink
                ) {
                    ScheduleCardThumbnail(itinerary)
                }
            }

            Column(
                modifier = Modifier.padding(
                    start = ScheduleScreenV2Tokens.bodyHorizontal,
                    top = ScheduleScreenV2Tokens.bodyTop,
                    end = ScheduleScreenV2Tokens.bodyHorizontal,
                    bottom = ScheduleScreenV2Tokens.bodyBottom
                ),
                verticalArrangement = Arrangement.spacedBy(ScheduleScreenV2Tokens.bodyGap)
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(ScheduleDesignTokens.microGap)) {
                    // The title is capped at two lines so cards stay close to the same height in
                    // the list.
                    Text(
                        text = displayScheduleTitle(itinerary),
                        color = ink,
                        fontSize = FamilyMapType.cardTitleLarge,
                        fontWeight = FontWeight.ExtraBold,
                        letterSpacing = FamilyMapTracking.cardTitle,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                    // The meta line reads "date range · duration · N곳", using the itinerary's own
                    // stopCount. It stays on one line and is cut with an ellipsis instead of
                    // wrapping, so long date ranges do not change the card height.
                    Text(
                        text = formatScheduleDateRange(itinerary.startDate, itinerary.endDate) +
                            " · ${tripDurationLabel(itinerary.startDate, itinerary.endDate)} · ${itinerary.stopCount}곳",
                        color = taupe,
                        fontSize = FamilyMapType.metaLarge,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }

                // The cream panel appears only when a usable lodging was found above, so cards
                // without one are shorter.
                if (lodging != null) {
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(ScheduleScreenV2Tokens.lodgingRadius),
                        color = cream
                    ) {
                        ScheduleCardLodging(lodging, itinerary)
                    }
                }

                // Both buttons take weight 1f, so they split the row evenly whatever their label
                // lengths.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(ScheduleScreenV2Tokens.actionGap),
                    verticalAlignment = Alignment.Top
                ) {
                    Button(
                        // Without a map handler the button opens the itinerary instead.
                        onClick = {
                            if (onMapRequested != null) {
                                onMapRequested(itinerary)
                            } else {
                                onOpen()
                            }
                        },
                        modifier = Modifier
                            .weight(1f)
                            .height(ScheduleScreenV2Tokens.actionHeight),
                        shape = RoundedCornerShape(FamilyMapRadius.smallButton),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = terracotta
                        )
                    ) {
                        Text("🧭 지도", color = Color.White, fontWeight = FontWeight.ExtraBold)
                    }
                    // Editing always goes to onEdit. There is no fallback, unlike the map button.
                    OutlinedButton(
                        onClick = onEdit,
                        modifier = Modifier
                            .weight(1f)
                            .height(ScheduleScreenV2Tokens.actionHeight),
                        shape = RoundedCornerShape(FamilyMapRadius.smallButton),
                        colors = ButtonDefaults.outlinedButtonColors(
                            contentColor = bark
                        ),
                        border = BorderStroke(MemoryStroke.hairline, cardBorder)
                    ) {
                        Text("✏ 편집", color = bark, fontWeight = FontWeight.ExtraBold)
                    }
                }
            }
        }
    }
}
