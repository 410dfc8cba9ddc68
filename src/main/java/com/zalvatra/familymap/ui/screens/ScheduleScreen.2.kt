package com.zalvatra.familymap.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import com.zalvatra.familymap.ui.components.FamilyMapPaperBackground
import com.zalvatra.familymap.ui.components.PageTitleBlock
import com.zalvatra.familymap.ui.model.UiItinerary
import com.zalvatra.familymap.ui.model.UiTrip
import com.zalvatra.familymap.ui.schedule.ScheduleUiState
import com.zalvatra.familymap.ui.theme.FamilyMapElevation
import com.zalvatra.familymap.ui.theme.FamilyMapRadius
import com.zalvatra.familymap.ui.theme.FamilyMapSpacing
import com.zalvatra.familymap.ui.theme.ScheduleScreenV2Tokens
import com.zalvatra.familymap.ui.theme.SharedScreenTokens
import com.zalvatra.familymap.ui.theme.ink
import com.zalvatra.familymap.ui.theme.terracotta

@Composable
private fun ScheduleList(
    state: ScheduleUiState,
    actions: ScheduleScreenActions,
    onEditRequested: (UiItinerary) -> Unit,
    onMapRequested: (UiItinerary) -> Unit,
    onAssistantRequested: () -> Unit,
    recentTrip: UiTrip?,
    onTripArchiveRequested: () -> Unit,
) {
    FamilyMapPaperBackground {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            PageTitleBlock(
                title = "다가오는 여행",
                subtitle = "숙소와 장소를 한곳에 모아요",
                trailing = {
                    ScheduleHeaderActions(
                        actions = actions,
                    )
                },
            )
            // weight(1f) gives the list all the height left below the title block, so it scrolls
            // inside that space. The bottom content padding keeps the last rows clear of floating
            // content.
            LazyColumn(
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(bottom = SharedScreenTokens.floatingContentBottom),
                verticalArrangement = Arrangement.spacedBy(ScheduleScreenV2Tokens.contentGap),
            ) {
                if (state.upcomingItineraries.isNotEmpty()) {
                    // Upcoming and past items share this one LazyColumn, so each id must be unique
                    // across both lists. Compose rejects duplicate keys.
                    items(
                        state.upcomingItineraries,
                        key = { it.id },
                    ) { itinerary ->
                        UpcomingItem(
                            itinerary = itinerary,
                            actions = actions,
                            onEditRequested = onEditRequested,
                            onMapRequested = onMapRequested,
                        )
                    }
                }
                // While loading, the actions row and trip card are left out. Upcoming and past
                // items already in state still render.
                if (!state.isLoading) {
                    item {
                        ScheduleActionsRow(
                            onAssistantRequested = onAssistantRequested,
                            actions = actions,
                        )
                    }
                    item {
                        ScheduleTripCard(
                            state = state,
                            actions = actions,
                            recentTrip = recentTrip,
                            onTripArchiveRequested = onTripArchiveRequested,
                        )
                    }
                }
                if (state.pastItineraries.isNotEmpty()) {
                    item { PastHeader(state = state) }
                    items(
                        state.pastItineraries,
                        key = { it.id },
                    ) { itinerary ->
                        PastItem(
                            itinerary = itinerary,
                            actions = actions,
                        )
                    }
                }
                // The footer is always added, so the list is never empty even when both itinerary
                // lists are empty.
                item { ScheduleFooter() }
            }
        }
        // This is drawn after the Column in the same box, so the spinner sits centred on top of
        // the list.
        if (state.isLoading) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = terracotta)
        }
        // The notice is declared last, so it overlays both the list and the spinner at the top
        // edge.
        ScheduleNotice(
            state.error,
            state.message,
            onRetry = actions.onRefresh,
            onDismiss = actions.onMessageDismissed,
            modifier = Modifier.align(Alignment.TopCenter),
        )
    }
}

@Composable
internal fun ScheduleContentInset(
    content: @Composable () -> Unit,
) {
    Box(
        modifier = Modifier.padding(horizontal = FamilyMapSpacing.screen),
        contentAlignment = Alignment.TopStart,
    ) {
        content()
    }
}

@Composable
internal fun AiScheduleRequestCard(
    onClick: () -> Unit,
) {
    // The same shape goes to shadow and Surface, so the shadow outline follows the rounded
    // corners.
    val shape = RoundedCornerShape(FamilyMapRadius.card)
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(
                elevation = FamilyMapElevation.raisedCard,
                shape = shape,
                ambientColor = ScheduleScreenV2Tokens.aiCardShadow,
                spotColor = ScheduleScreenV2Tokens.aiCardShadow,
            )
            .clickable(onClick = onClick),
        shape = shape,
        color = ink,
    ) {
        AiScheduleRequestContent()
    }
}
