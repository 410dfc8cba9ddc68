package com.zalvatra.familymap.map

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import com.zalvatra.familymap.ui.model.UiItinerary
import com.zalvatra.familymap.ui.theme.MapDesignElevation
import com.zalvatra.familymap.ui.theme.MapDesignMotion
import com.zalvatra.familymap.ui.theme.MapDesignRadius
import com.zalvatra.familymap.ui.theme.MapDesignSize
import com.zalvatra.familymap.ui.theme.MapDesignSpacing
import com.zalvatra.familymap.ui.theme.MapDesignTypography
import com.zalvatra.familymap.ui.theme.bark
import com.zalvatra.familymap.ui.theme.taupe
import com.zalvatra.familymap.ui.theme.terracotta

// Itinerary panel: lists the days, the vehicle route status and the route actions.
@Composable
private fun ItineraryMapPanel(
    itinerary: UiItinerary,
    state: MapRouteUiState,
    onDaySelected: (Int) -> Unit,
    onVehicleRouteRequested: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // getOrNull keeps an out-of-range selectedDayIndex from throwing. Such an index yields no
    // stops, which hides the route actions below.
    val stops = itinerary.days.getOrNull(state.selectedDayIndex)?.stops.orEmpty()

    Surface(
        modifier = modifier
            .fillMaxWidth()
            .padding(MapDesignSpacing.itineraryPanelOuter),
        shape = RoundedCornerShape(MapDesignRadius.itineraryPanel),
        color = MaterialTheme.colorScheme.surface,
        shadowElevation = MapDesignElevation.itineraryPanel
    ) {
        Column(
            modifier = Modifier.padding(MapDesignSpacing.itineraryPanelInner),
            verticalArrangement = Arrangement.spacedBy(MapDesignSpacing.itineraryPanelGap)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(itinerary.title.safeMapLabel("가족여행 일정"), style = MaterialTheme.typography.titleLarge)
                    Text(
                        "${itinerary.region.safeMapLabel("가족여행")} · ${itinerary.startDate} – ${itinerary.endDate}",
                        color = taupe,
                        fontSize = MapDesignTypography.itineraryMetadata
                    )
                }
                IconButton(onClick = onDismiss) { Text("×") }
            }
            LazyRow(horizontalArrangement = Arrangement.spacedBy(MapDesignSpacing.itineraryDayGap)) {
                // Indices are zero-based, but the label counts from one: index 0 shows as "1일차".
                // The callback receives the raw index.
                items(itinerary.days.size) { index ->
                    FilterChip(
                        selected = index == state.selectedDayIndex,
                        onClick = { onDaySelected(index) },
                        label = { Text("${index + 1}일차") }
                    )
                }
            }
            when {
                // Branch order matters. Loading wins over a previous path or error, and a
                // non-empty path hides any leftover errorMessage. When none apply, nothing is
                // shown.
                state.isLoading -> Row(verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(MapDesignSize.routeProgress),
                        color = terracotta,
                        strokeWidth = MapDesignSize.routeProgressStroke
                    )
                    Spacer(Modifier.width(MapDesignSpacing.routeProgressGap))
                    Text("네이버 차량 동선을 계산하는 중", color = taupe, fontSize = MapDesignTypography.routeStatus)
                }
                state.path.isNotEmpty() -> Text(
                    "차량 ${state.distanceMeters.routeDistance()} · 약 ${state.durationMillis.routeDuration()}",
                    color = bark,
                    fontWeight = FontWeight.SemiBold,
                    fontSize = MapDesignTypography.routeSummary
                )
                state.errorMessage != null -> Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        "차량 동선을 불러오지 못했어요. 다시 시도해 주세요.",
                        modifier = Modifier.weight(1f),
                        color = bark,
                        fontSize = MapDesignTypography.routeStatus
                    )
                }
            }
            // The walk and transit buttons need two different stops, so they appear only with at
            // least two. This also makes first() and last() non-throwing.
            if (stops.size >= 2) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(MapDesignSpacing.routeActionGap),
                    verticalAlignment = Alignment.Top
                ) {
                    // Disabled while loading, so a second vehicle request can't start
                    // mid-calculation. It shows as selected whenever a path is present.
                    FilterChip(
                        selected = state.path.isNotEmpty(),
                        onClick = onVehicleRouteRequested,
                        label = { ItineraryRouteChipLabel(state = state) },
                        enabled = !state.isLoading,
                        leadingIcon = { CarGlyph(MapDesignSize.routeFilterCar) }
                    )
                    // Only the day's first and last stops are passed. Intermediate stops are not
                    // part of these routes.
                    TextButton(
                        onClick = { openNaverRoute(context, NaverRouteMode.WALK, stops.first(), stops.last()) }
                    ) { Text("도보") }
                    TextButton(
                        onClick = { openNaverRoute(context, NaverRouteMode.PUBLIC, stops.first(), stops.last()) }
                    ) { Text("대중교통") }
                }
            }
        }
    }
}

@Composable

private fun ItineraryRouteChipLabel(state: MapRouteUiState, modifier: Modifier = Modifier) {
    // Only isLoading drives the fade. A path appearing or clearing swaps the label text without
    // animation.
    Crossfade(
        targetState = state.isLoading,
        label = "차량 코스 상태",
        animationSpec = tween(durationMillis = MapDesignMotion.routeStateFadeMillis)
    ) { isLoading ->
        Row(verticalAlignment = Alignment.CenterVertically, modifier = modifier) {
            if (isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(MapDesignSize.routeChipProgress),
                    color = LocalContentColor.current,
                    strokeWidth = MapDesignSize.routeProgressStroke
                )
                Spacer(Modifier.width(MapDesignSpacing.routeChipProgressGap))
                Text("계산 중", style = MaterialTheme.typography.labelMedium)
            } else {
                // Once a path exists, the chip reads as a recalculation rather than a first
                // request.
                Text(if (state.path.isEmpty()) "차량 코스" else "차량 코스 다시 계산")
            }
        }
    }
}

@Composable

private fun CarGlyph(size: Dp, modifier: Modifier = Modifier) {
    // All geometry is a fraction of size, so the glyph scales with any Dp. Inside Canvas, `size`
    // is the Dp parameter, not the draw area.
    Canvas(modifier = modifier.size(size)) {
        // The stroke is 12% of the width. For example, 24dp at density 2 is 48px, giving a 5.76px
        // stroke.
        val stroke = size.toPx() * 0.12f
        drawRoundRect(
            color = terracotta,
            topLeft = Offset(size.toPx() * 0.15f, size.toPx() * 0.34f),
            size = androidx.compose.ui.geometry.Size(
                size.toPx() * 0.70f,
                size.toPx() * 0.30f
            ),
            cornerRadius = CornerRadius(size.toPx() * 0.06f, size.toPx() * 0.06f),
            style = Stroke(stroke)
        )
        // Compose measures angles clockwise from three o'clock. 205° to 335° is centred on 270°,
        // the top, so this forms the roof above the body.
        drawArc(
            color = terracotta,
            startAngle = 205f,
            sweepAngle = 130f,
            useCenter = false,
            topLeft = Offset(size.toPx() * 0.31f, size.toPx() * 0.16f),
            size = androidx.compose.ui.geometry.Size(
                size.toPx() * 0.38f,
                size.toPx() * 0.28f
            ),
            style = Stroke(stroke)
        )
        // Wheel centres sit at 0.66, just below the body's bottom edge (0.34 + 0.30 = 0.64), so
        // the wheels straddle it.
        drawCircle(
            color = Color.White,
            radius = size.toPx() * 0.07f,
            center = Offset(size.toPx() * 0.31f, size.toPx() * 0.66f),
            style = Stroke(stroke)
        )
        // 0.69 mirrors the first wheel's 0.31 about the centre.
        drawCircle(
            color = Color.White,
            radius = size.toPx() * 0.07f,
            center = Offset(size.toPx() * 0.69f, size.toPx() * 0.66f),
            style = Stroke(stroke)
        )
    }
}
