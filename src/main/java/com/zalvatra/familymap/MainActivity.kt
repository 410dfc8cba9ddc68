/*
 * Hosts the app's Compose UI in one activity, wiring a main view model and an assistant view model
 * into the app shell and an overlay assistant screen. onCreate collects both view models' state
 * flows and keeps two pieces of UI state: whether the assistant is open and which itinerary the
 * map shows. MainContent reads and writes that state through MutableState holders. Two launched
 * effects close the assistant when the user is logged out or when the assistant reports an
 * unauthorized response, and the latter also expires the main session. Assistant drafts become a
 * UiItinerary with status "DRAFT", version 0 and null addresses as empty strings before being
 * previewed on the map.
 */
package com.zalvatra.familymap

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zalvatra.familymap.data.ai.AiItineraryDraftDto
import com.zalvatra.familymap.ui.FamilyMapApp
import com.zalvatra.familymap.ui.assistant.AiAssistantScreen
import com.zalvatra.familymap.ui.model.AppUiState
import com.zalvatra.familymap.ui.model.MainTab
import com.zalvatra.familymap.ui.model.UiItinerary
import com.zalvatra.familymap.ui.model.UiItineraryDay
import com.zalvatra.familymap.ui.model.UiItineraryStop
import com.zalvatra.familymap.ui.screens.UploadScreenActions
import com.zalvatra.familymap.ui.theme.FamilyMapTheme

class MainActivity : ComponentActivity() {
    /**
     * Both view models come from the activity's ViewModelStore, so they outlive configuration
     * changes while the Compose state below is rebuilt.
     */
    private val viewModel: MainViewModel by viewModels()
    private val assistantViewModel: AssistantViewModel by viewModels()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both bars are transparent and use the light style, which draws dark system icons over
        // the app's own content.
        enableEdgeToEdge(statusBarStyle = SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT), navigationBarStyle = SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT))
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 the system can add a contrast scrim behind a transparent navigation
            // bar; turning it off keeps the bar fully see-through.
            window.isNavigationBarContrastEnforced = false
        }
        setContent {
            // Collection pauses while the activity is below STARTED, so state updates are not
            // processed in the background.
            val state by viewModel.state.collectAsStateWithLifecycle()
            val assistantState by assistantViewModel.state.collectAsStateWithLifecycle()
            // Survives recreation; the itinerary shown on the map resets to null instead.
            val assistantVisible = rememberSaveable { mutableStateOf(false) }
            val mapItinerary = remember { mutableStateOf<UiItinerary?>(null) }
            // Restarts only when isLoggedIn changes; assistantVisible is not a key.
            LaunchedEffect(state.isLoggedIn) {
                // The effect also runs on first composition, so an assistantVisible restored as
                // true is reset when the app starts logged out.
                onCreateAuthEffect(state, assistantVisible)
            }
            LaunchedEffect(assistantState.isUnauthorized) { // the session may have expired
                // Runs on first composition and whenever the flag changes; the function returns at
                // once unless the flag is true.
                onCreateSessionEffect(this@MainActivity, assistantState, assistantVisible)
            }
            // The MutableState holders are passed rather than their values, so MainContent can
            // change them and trigger recomposition of this content.
            FamilyMapTheme { MainContent(this@MainActivity, assistantVisible, assistantState, state, mapItinerary) }
        }
    }
}

/**
 * Signing out (or an expired session) closes the assistant, so it never shows over the login screen.
 */
private fun onCreateAuthEffect(state: AppUiState, assistantVisible: MutableState<Boolean>) {
    // Only ever sets false; logging back in does not reopen the assistant.
    if (!state.isLoggedIn) assistantVisible.value = false
}

/**
 * A 401 inside the assistant ends the session the same way MainViewModel's expiry does.
 */
private fun onCreateSessionEffect(activity: MainActivity, assistantState: AssistantUiState, assistantVisible: MutableState<Boolean>) {
    // On first composition the flag is normally false, so nothing happens until the assistant
    // actually reports an unauthorized response.
    if (!assistantState.isUnauthorized) return
    assistantVisible.value = false
    // viewModels here builds a new lazy, but it resolves to the instance already held in the
    // activity's ViewModelStore, so this expires the session the shell is showing.
    activity.viewModels<MainViewModel>().value.expireSession()
}

/**
 * The app shell with the view models' methods as its callbacks, and the assistant over it while it
 * is visible. mapItinerary is the itinerary shown on the map (from the schedule or an
 * assistant draft preview).
 */
@Composable
private fun MainContent(
    activity: MainActivity,
    assistantVisible: MutableState<Boolean>,
    assistantState: AssistantUiState,
    state: AppUiState,
    mapItinerary: MutableState<UiItinerary?>,
) {
    // The activity's fields are private, so the same store-scoped instances are looked up again
    // here.
    val viewModel by activity.viewModels<MainViewModel>()
    val assistantViewModel by activity.viewModels<AssistantViewModel>()
    // Keyed on the view model so the action bundle and its method references are built once
    // instead of on each recomposition.
    val uploadActions = remember(viewModel) {
        UploadScreenActions(
            onPhotosSelected = viewModel::selectUploadPhotos,
            onPhotoRemoved = viewModel::removeUploadPhoto,
            onMediaLocationPermission = { granted -> viewModel.setMediaLocationPermissionDenied(!granted) },
            onTripModeChanged = viewModel::updateUploadTripMode,
            onTripDraftChanged = viewModel::updateUploadTripDraft,
            onExistingTripChanged = viewModel::updateExistingUploadTrip,
            onClusterChanged = viewModel::updateUploadCluster,
            onSubmit = viewModel::submitUpload,
            onRetry = viewModel::retryUpload,
            onReset = viewModel::resetUpload,
        )
    }
    // Sets the map itinerary and then switches to the map tab; schedule items and assistant draft
    // previews both go through this path.
    val showOnMap: (UiItinerary) -> Unit = { itinerary ->
        mapItinerary.value = itinerary
        viewModel.selectTab(MainTab.MAP)
    }
    // assistantAction opens the assistant via openFor(null), while assistantItineraryAction opens
    // it for the given itinerary; both then make it visible.
    FamilyMapApp(
        state = state,
        imageLoader = viewModel::loadImage,
        onLogin = viewModel::login,
        onSelectTab = viewModel::selectTab,
        onRefresh = viewModel::refresh,
        onPlaceDeleteRequested = viewModel::deletePlace,
        onPhotoDeleteRequested = viewModel::deletePhoto,
        uploadActions = uploadActions,
        assistantAction = {
            assistantViewModel.openFor(null)
            assistantVisible.value = true
        },
        assistantItineraryAction = { itinerary ->
            assistantViewModel.openFor(itinerary)
            assistantVisible.value = true
        },
        onItineraryMapRequested = showOnMap,
        // A draft the assistant saved makes the schedule list reload.
        itineraryRefreshKey = assistantState.savedItineraryId,
        mapItinerary = mapItinerary.value,
        onMapItineraryDismissed = { mapItinerary.value = null },
    )
    if (assistantVisible.value) {
        // onPreviewMap hides the assistant before showing the converted draft, so the map tab
        // appears without the overlay; this does not save the draft.
        AiAssistantScreen(
            state = assistantState,
            onBack = { assistantVisible.value = false },
            onSend = assistantViewModel::send,
            onCancelResponse = assistantViewModel::cancelResponse,
            onSaveDraft = assistantViewModel::saveDraft,
            onRetryFailure = assistantViewModel::retryLastFailure,
            onPreviewMap = { draft ->
                assistantVisible.value = false
                showOnMap(draft.toPreviewItinerary())
            },
            onNewConversation = assistantViewModel::newConversation,
        )
    }
}

/**
 * 백엔드 AiItineraryDraftDto → 미리보기용 클라이언트 도메인(UiItinerary).
 */
private fun AiItineraryDraftDto.toPreviewItinerary(): UiItinerary =
    UiItinerary(
        id = clientRequestId,
        title = title,
        region = region,
        startDate = startDate,
        endDate = endDate,
        status = "DRAFT",
        version = 0,
        notes = notes,
        days = days.map { d ->
            UiItineraryDay(
                date = d.date,
                position = d.position,
                summary = d.summary,
                stops = d.stops.map { s ->
                    UiItineraryStop(
                        name = s.name,
                        address = s.address.orEmpty(),
                        roadAddress = s.roadAddress.orEmpty(),
                        lat = s.lat,
                        lng = s.lng,
                        category = s.category,
                        sourceType = s.sourceType,
                        sourceRef = s.sourceRef,
                        position = s.position,
                        plannedTime = s.plannedTime,
                        stayMinutes = s.stayMinutes,
                        memo = s.memo,
                        bookingUrl = s.bookingUrl,
                        isLodging = s.isLodging,
                    )
                },
            )
        },
    )
