/*
 * Builds the body that the app scaffold draws inside its content padding, and picks one screen for
 * the current main tab. It returns a composable lambda instead of drawing directly, so the
 * scaffold decides where and when it is composed. Child screens never keep navigation state
 * themselves: they write into the MutableState holders passed in (selected trip, archive toggle,
 * upload sheet), which the caller owns and reads. When the state carries a load error, a banner is
 * laid over the top of whichever tab is showing, and its retry calls onRefresh.
 */
package com.zalvatra.familymap.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.zalvatra.familymap.map.MapTabScreen
import com.zalvatra.familymap.ui.model.AppUiState
import com.zalvatra.familymap.ui.model.MainTab
import com.zalvatra.familymap.ui.model.UiItinerary
import com.zalvatra.familymap.ui.schedule.ScheduleUiState
import com.zalvatra.familymap.ui.schedule.ScheduleViewModel
import com.zalvatra.familymap.ui.screens.MemoriesScreen
import com.zalvatra.familymap.ui.screens.ScheduleScreen
import com.zalvatra.familymap.ui.screens.StatsScreen
import com.zalvatra.familymap.ui.screens.TripsScreen
import com.zalvatra.familymap.ui.theme.FamilyMapElevation
import com.zalvatra.familymap.ui.theme.FamilyMapRadius
import com.zalvatra.familymap.ui.theme.FamilyMapSpacing

/**
 * Every parameter is captured by the returned lambda, and the MutableState holders are read when
 * the lambda runs, so toggling them recomposes this content.
 */
@Suppress("CyclomaticComplexMethod")
@Composable
internal fun rememberFamilyMapAppContent(
    contentTab: MainTab,
    state: AppUiState,
    imageLoader: suspend (String) -> ByteArray?,
    selectedTripId: MutableState<String?>,
    onPlaceDeleteRequested: (String) -> Unit,
    mapItinerary: UiItinerary?,
    onMapItineraryDismissed: () -> Unit,
    assistantAction: () -> Unit,
    showTripArchive: MutableState<Boolean>,
    showUploadSheet: MutableState<Boolean>,
    scheduleViewModel: ScheduleViewModel,
    onItineraryMapRequested: (UiItinerary) -> Unit,
    assistantItineraryAction: (UiItinerary) -> Unit,
    onPhotoDeleteRequested: (String) -> Unit,
    scheduleState: ScheduleUiState,
    onRefresh: () -> Unit,
): @Composable (PaddingValues) -> Unit =
    { contentPadding ->
        Box(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(contentPadding),
        ) {
            // Each tab maps to exactly one branch; the archive toggle only matters under SCHEDULE.
            when (contentTab) {
                // The title and region maps are rebuilt from state.trips on each recomposition; if
                // two trips share an id, associate keeps the later one's value.
                MainTab.MAP ->
                    MapTabScreen(
                        places = state.places,
                        imageLoader = imageLoader,
                        onTripDetailsRequested = { tripId -> selectedTripId.value = tripId },
                        onPlaceDeleteRequested = onPlaceDeleteRequested,
                        mapItinerary = mapItinerary,
                        onMapItineraryDismissed = onMapItineraryDismissed,
                        tripTitles = state.trips.associate { trip -> trip.id to trip.title },
                        tripRegions = state.trips.associate { trip -> trip.id to trip.region },
                        assistantAction = assistantAction,
                    )

                // The trip archive is a sub-view of the schedule tab rather than its own tab, and
                // showTripArchive selects between the two.
                MainTab.SCHEDULE ->
                    if (showTripArchive.value) {
                        // This handler is composed only while the archive is open, so system back
                        // closes the archive and returns to the schedule; once the flag is false
                        // it leaves composition and back behaves normally.
                        BackHandler { showTripArchive.value = false }
                        // uploadAction only raises showUploadSheet; the sheet itself is shown by
                        // whoever owns that state.
                        TripsScreen(
                            trips = state.trips,
                            imageLoader = imageLoader,
                            onTripDetailsRequested = { tripId -> selectedTripId.value = tripId },
                            uploadAction = { showUploadSheet.value = true },
                        )
                    } else {
                        // currentTrip is the first trip in list order, or null when there are no
                        // trips.
                        ScheduleScreen(
                            state = scheduleState,
                            actions =
                                remember(scheduleViewModel) {
                                    // Keying remember on the view model creates the actions once
                                    // per view model instance, not on every recomposition; a
                                    // different instance gets fresh actions.
                                    scheduleViewModel.scheduleActions()
                                },
                            onItineraryMapRequested = onItineraryMapRequested,
                            assistantAction = assistantAction,
                            assistantItineraryAction = assistantItineraryAction,
                            currentTrip = state.trips.firstOrNull(),
                            onTripArchiveRequested = { showTripArchive.value = true },
                        )
                    }

                // UPLOAD draws no screen here, so only the padded box and any error banner appear.
                MainTab.UPLOAD -> Unit
                MainTab.MEMORIES ->
                    MemoriesScreen(
                        trips = state.trips,
                        photos = state.photos,
                        imageLoader = imageLoader,
                        onTripDetailsRequested = { tripId -> selectedTripId.value = tripId },
                        onPhotoDeleteRequested = onPhotoDeleteRequested,
                    )

                // Stats gets no navigation or delete callbacks, only the data and the image
                // loader.
                MainTab.STATS ->
                    StatsScreen(
                        stats = state.stats,
                        imageLoader = imageLoader,
                    )
            }

            // Composed after the tab content in the same Box, so the banner draws above it at the
            // top centre and goes away once loadError becomes null.
            state.loadError?.let { error ->
                Surface(
                    modifier =
                        Modifier
                            .align(Alignment.TopCenter)
                            .fillMaxWidth()
                            .padding(FamilyMapSpacing.md),
                    shape = RoundedCornerShape(FamilyMapRadius.thumbnail),
                    color = MaterialTheme.colorScheme.errorContainer,
                    shadowElevation = FamilyMapElevation.card,
                ) {
                    // Retry only calls onRefresh; the banner stays until the refreshed state
                    // clears loadError.
                    LoadErrorContent(
                        message = error,
                        onRetry = onRefresh,
                    )
                }
            }
        }
    }

/**
 * The load error banner's content: the message and a retry action.
 */
@Composable
private fun LoadErrorContent(
    message: String,
    onRetry: () -> Unit,
) {
    // Only the start gets padding, since the TextButton brings its own touch padding on the end
    // side.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.padding(start = FamilyMapSpacing.md),
    ) {
        // weight(1f) gives the message all the width the button leaves, so a long message wraps
        // instead of pushing the button out of the row.
        Text(
            text = message,
            color = MaterialTheme.colorScheme.onErrorContainer,
            modifier = Modifier.weight(1f),
        )
        TextButton(onClick = onRetry) {
            Text("다시 불러오기")
        }
    }
}
