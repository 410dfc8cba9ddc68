package com.zalvatra.familymap.ui.assistant

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.zalvatra.familymap.data.ai.AiItineraryDraftDto
import com.zalvatra.familymap.ui.theme.AssistantScreenV2Tokens
import com.zalvatra.familymap.ui.theme.FamilyMapElevation
import com.zalvatra.familymap.ui.theme.FamilyMapRadius
import com.zalvatra.familymap.ui.theme.FamilyMapShadows
import com.zalvatra.familymap.ui.theme.FamilyMapSpacing
import com.zalvatra.familymap.ui.theme.FamilyMapTracking
import com.zalvatra.familymap.ui.theme.FamilyMapType
import com.zalvatra.familymap.ui.theme.MemoryStroke
import com.zalvatra.familymap.ui.theme.bark
import com.zalvatra.familymap.ui.theme.ink
import com.zalvatra.familymap.ui.theme.paper
import com.zalvatra.familymap.ui.theme.parchment
import com.zalvatra.familymap.ui.theme.taupe
import com.zalvatra.familymap.ui.theme.terracotta

// Draws the itinerary draft card with its stop preview and its save and preview-map buttons.
@Composable
internal fun ItineraryDraftCard(
    dto: AiItineraryDraftDto,
    isSaving: Boolean,
    onSave: () -> Unit,
    onPreviewMap: (AiItineraryDraftDto) -> Unit
) {
    // Counts every stop on every day, not just the previewed ones. For days with 3 and 4 stops
    // this is 7, which the header shows and the overflow line compares against.
    val stopCount = dto.days.sumOf { it.stops.size }
    // Only the first five stops across all days are previewed.
    val previewStops = dto.days.flatMap { day ->
        day.stops.map { stop -> day to stop }
    }.take(5)

    // The surface and its shadow use the same rounded shape so the shadow follows the card's
    // corners.
    Surface(
        shape = RoundedCornerShape(AssistantScreenV2Tokens.bubbleRadius),
        color = paper,
        modifier = Modifier
            .widthIn(max = AssistantScreenV2Tokens.aiMaxWidth)
            .shadow(
                elevation = FamilyMapElevation.card,
                shape = RoundedCornerShape(AssistantScreenV2Tokens.bubbleRadius),
                ambientColor = FamilyMapShadows.card.color,
                spotColor = FamilyMapShadows.card.color
            )
    ) {
        Column {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = AssistantScreenV2Tokens.bubbleHorizontal,
                        top = AssistantScreenV2Tokens.aiBubbleVertical,
                        end = AssistantScreenV2Tokens.bubbleHorizontal,
                        bottom = AssistantScreenV2Tokens.itineraryHeaderBottom
                    ),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The weight lets the stop count on the right keep its full width, and a long
                // title is ellipsized instead.
                Text(
                    text = displayDraftTitle(dto),
                    modifier = Modifier.weight(1f),
                    color = ink,
                    fontSize = AssistantScreenV2Tokens.itineraryTitle,
                    fontWeight = FontWeight.ExtraBold,
                    letterSpacing = FamilyMapTracking.cardTitle,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Text(
                    text = "${stopCount}곳",
                    color = taupe,
                    fontSize = FamilyMapType.caption
                )
            }

            HorizontalDivider(color = parchment)

            Column(
                modifier = Modifier.padding(
                    horizontal = AssistantScreenV2Tokens.itineraryRowHorizontal,
                    vertical = AssistantScreenV2Tokens.itineraryRowVertical
                ),
                verticalArrangement = Arrangement.spacedBy(
                    AssistantScreenV2Tokens.itineraryRowGap
                )
            ) {
                // Each row keeps its day paired with the stop so the detail fallback can label
                // which day the stop belongs to.
                previewStops.forEachIndexed { index, (day, stop) ->
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(
                            AssistantScreenV2Tokens.errorGap
                        ),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Box(
                            modifier = Modifier
                                .size(AssistantScreenV2Tokens.itineraryNumber)
                                .background(parchment, CircleShape),
                            contentAlignment = Alignment.Center
                        ) {
                            // The number comes from the position in the flattened preview, so it
                            // runs 1 to 5 across days and does not restart for each day.
                            Text(
                                text = (index + 1).toString(),
                                color = bark,
                                fontSize = FamilyMapType.caption,
                                fontWeight = FontWeight.Bold
                            )
                        }

                        // Weighted children are measured after unweighted ones, so the detail text
                        // keeps its natural width and the stop name takes what is left,
                        // ellipsizing when it runs long.
                        Text(
                            text = displayAssistantText(stop.name),
                            modifier = Modifier.weight(1f),
                            color = ink,
                            fontSize = FamilyMapType.body,
                            fontWeight = FontWeight.SemiBold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )

                        // Falls back to the day number when neither time nor stay length is known.
                        val detail = listOfNotNull(
                            stop.plannedTime?.takeIf { it.isNotBlank() },
                            stop.stayMinutes?.let(::formatAssistantDuration)
                        ).ifEmpty {
                            // Positions are shown one-based, so position 0 is labelled as day 1.
                            listOf("${day.position + 1}일차")
                        }.joinToString(" · ")

                        // There is no weight or ellipsis here, so a long detail string is clipped
                        // to one line and narrows the name beside it.
                        Text(
                            text = displayAssistantText(detail),
                            color = taupe,
                            fontSize = FamilyMapType.caption,
                            maxLines = 1
                        )
                    }
                }

                // Appears only when stops were cut from the preview. With 7 stops, five rows are
                // shown and the text reads "외 2곳". With five or fewer stops, or none, the sizes
                // are equal and nothing is added.
                if (stopCount > previewStops.size) {
                    Text(
                        text = "외 ${stopCount - previewStops.size}곳은 저장 후 일정 탭에서 확인할 수 있어요.",
                        color = taupe,
                        fontSize = FamilyMapType.caption,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }

            Row(
                modifier = Modifier.padding(
                    start = AssistantScreenV2Tokens.itineraryActionHorizontal,
                    end = AssistantScreenV2Tokens.itineraryActionHorizontal,
                    bottom = AssistantScreenV2Tokens.itineraryActionBottom
                ),
                horizontalArrangement = Arrangement.spacedBy(
                    AssistantScreenV2Tokens.itineraryActionGap
                ),
                verticalAlignment = Alignment.Top
            ) {
                // Disabled while a save is running so repeated taps cannot call onSave again. The
                // content switches its display on the same flag.
                Button(
                    onClick = onSave,
                    enabled = !isSaving,
                    colors = ButtonDefaults.buttonColors(containerColor = terracotta),
                    shape = RoundedCornerShape(FamilyMapRadius.smallButton),
                    contentPadding = PaddingValues(horizontal = FamilyMapSpacing.sm),
                    modifier = Modifier
                        .weight(1f)
                        .height(
                            AssistantScreenV2Tokens.itineraryActionHeight
                        )
                ) {
                    ItineraryDraftCardSaveContent(isSaving)
                }

                // The click lambda is remembered per callback and draft, so the button gets the
                // same onClick instance across recompositions. It is rebuilt only when
                // onPreviewMap or dto changes, and then always hands over the draft currently
                // shown.
                val previewDraft = remember(onPreviewMap, dto) { { onPreviewMap(dto) } }
                OutlinedButton(
                    onClick = previewDraft,
                    colors = ButtonDefaults.outlinedButtonColors(
                        containerColor = parchment,
                        contentColor = bark
                    ),
                    border = BorderStroke(MemoryStroke.hairline, parchment),
                    shape = RoundedCornerShape(FamilyMapRadius.smallButton),
                    contentPadding = PaddingValues(horizontal = FamilyMapSpacing.sm),
                    modifier = Modifier
                        .weight(1f)
                        .height(
                            AssistantScreenV2Tokens.itineraryActionHeight
                        )
                ) {
                    ItineraryDraftCardPreviewContent()
                }
            }
        }
    }
}
