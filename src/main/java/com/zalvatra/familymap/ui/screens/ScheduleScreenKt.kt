package com.zalvatra.familymap.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.zalvatra.familymap.ui.model.UiItinerary
import com.zalvatra.familymap.ui.model.UiTrip
import com.zalvatra.familymap.ui.theme.FamilyMapElevation
import com.zalvatra.familymap.ui.theme.FamilyMapRadius
import com.zalvatra.familymap.ui.theme.FamilyMapShadows
import com.zalvatra.familymap.ui.theme.FamilyMapSpacing
import com.zalvatra.familymap.ui.theme.FamilyMapType
import com.zalvatra.familymap.ui.theme.ScheduleScreenV2Tokens
import com.zalvatra.familymap.ui.theme.ink
import com.zalvatra.familymap.ui.theme.paper
import com.zalvatra.familymap.ui.theme.taupe
import com.zalvatra.familymap.ui.theme.terracotta

// Suggestion card shown when the schedule is empty: tapping it reopens the past
// itinerary if there is one, otherwise starts a new trip.
@Composable
private fun EmptyScheduleSuggestions(
    pastItinerary: UiItinerary?,
    onPastItineraryClick: (UiItinerary) -> Unit,
    onNewTripClick: () -> Unit,
    recentTrip: UiTrip?,
    onRecentTripClick: (() -> Unit)?,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(ScheduleScreenV2Tokens.suggestionGap),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "이런 여행은 어때요?",
            modifier = Modifier.padding(start = FamilyMapSpacing.xxs),
            color = ink,
            fontSize = FamilyMapType.section,
            fontWeight = FontWeight.ExtraBold,
        )
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(
                    elevation = FamilyMapElevation.card,
                    shape = RoundedCornerShape(FamilyMapRadius.smallCard),
                    clip = false,
                    ambientColor = FamilyMapShadows.card.color,
                    spotColor = FamilyMapShadows.card.color,
                )
                .clickable {
                    // This must branch on the same null check as the label text below, so the
                    // action a tap takes matches the wording on the card.
                    if (pastItinerary == null) onNewTripClick() else onPastItineraryClick(pastItinerary)
                },
            shape = RoundedCornerShape(FamilyMapRadius.smallCard),
            color = paper,
        ) {
            Row(
                modifier = Modifier.padding(
                    horizontal = ScheduleScreenV2Tokens.suggestionHorizontal,
                    vertical = ScheduleScreenV2Tokens.suggestionVertical,
                ),
                horizontalArrangement = Arrangement.spacedBy(ScheduleScreenV2Tokens.suggestionInternalGap),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // This is a plain gradient tile with no content. It keeps the row layout the same
                // whether or not there is an itinerary.
                Box(
                    modifier = Modifier
                        .size(ScheduleScreenV2Tokens.suggestionThumb)
                        .background(
                            brush = Brush.linearGradient(
                                colors = listOf(
                                    ScheduleScreenV2Tokens.suggestionStart,
                                    ScheduleScreenV2Tokens.suggestionEnd,
                                ),
                            ),
                            shape = RoundedCornerShape(FamilyMapRadius.thumbnailMedium),
                        )
                )
                // The weight lets this column take only the width left after the thumbnail and the
                // trailing label, so a long region ellipsizes instead of pushing the label off the
                // card.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(ScheduleScreenV2Tokens.suggestionTextGap),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // With no past itinerary this shows a fixed label. Otherwise it shows the
                    // season and the trip length, both derived from the itinerary's start and end
                    // dates.
                    Text(
                        text = when (pastItinerary) {
                            null -> "새로운 가족 여행"
                            else -> "지난 ${seasonLabel(pastItinerary.startDate)} · ${tripDurationLabel(pastItinerary.startDate, pastItinerary.endDate)}"
                        },
                        color = taupe,
                        fontSize = FamilyMapType.meta,
                        maxLines = 1,
                    )
                    // Placeholder region names are dropped here, so they fall through to the
                    // first-trip prompt just like a missing itinerary or a blank region.
                    val region = pastItinerary?.region?.takeUnless(::isPlaceholderName)
                    Text(
                        text = if (region.isNullOrBlank()) "첫 여행을 계획해 볼까요?" else "${region}, 다시 가볼까요?",
                        color = ink,
                        fontSize = FamilyMapType.section,
                        fontWeight = FontWeight.ExtraBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                Text(
                    text = "계획 →",
                    color = terracotta,
                    fontSize = FamilyMapType.metaLarge,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                )
            }
        }
        // Both the trip and its callback must be present; if either is null, the spacer is skipped
        // too, so no empty gap is left under the card.
        if (recentTrip != null && onRecentTripClick != null) {
            Spacer(modifier = Modifier.height(FamilyMapSpacing.xxl))
            TextButton(onClick = onRecentTripClick) {
                Text(
                    text = "${displayScheduleTripTitle(recentTrip)} 기록 정리하기",
                    color = terracotta,
                    fontSize = FamilyMapType.metaLarge,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}
