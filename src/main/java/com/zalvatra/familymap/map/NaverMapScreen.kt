/*
 * Renders the map tab: a Naver map that shows saved places as category pins or counted clusters,
 * or the stops and vehicle route of one itinerary day, under a search bar, category chips, a trip
 * carousel, a place detail sheet and status overlays. MapTabScreen owns the filter, selection,
 * location and map-status state. It filters places, derives trip summaries and passes plain values
 * and callbacks down to NaverMapView, which turns them into overlays through LaunchedEffects keyed
 * on the map instance. Pin, cluster, dash and itinerary artwork is drawn into bitmaps at device
 * density and cached for the life of the composition. Route data comes from MapRouteViewModel, and
 * the current-location flow runs permission request, last-known lookup and camera move in that
 * order, driven by counters.
 */
package com.zalvatra.familymap.map

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MyLocation
import androidx.compose.material3.BottomSheetScaffold
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SheetValue
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberBottomSheetScaffoldState
import androidx.compose.material3.rememberStandardBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.zalvatra.familymap.ui.components.AiAssistantPill
import com.zalvatra.familymap.ui.model.UiItinerary
import com.zalvatra.familymap.ui.model.UiPlace
import com.zalvatra.familymap.ui.theme.bark
import com.zalvatra.familymap.ui.theme.BodySans
import com.zalvatra.familymap.ui.theme.cream
import com.zalvatra.familymap.ui.theme.FamilyMapElevation
import com.zalvatra.familymap.ui.theme.FamilyMapRadius
import com.zalvatra.familymap.ui.theme.FamilyMapSize
import com.zalvatra.familymap.ui.theme.FamilyMapSpacing
import com.zalvatra.familymap.ui.theme.LineIcons
import com.zalvatra.familymap.ui.theme.MapBitmapGeometry
import com.zalvatra.familymap.ui.theme.MapDesignElevation
import com.zalvatra.familymap.ui.theme.MapDesignRadius
import com.zalvatra.familymap.ui.theme.MapDesignSpacing
import com.zalvatra.familymap.ui.theme.MapDesignTypography
import com.zalvatra.familymap.ui.theme.MapOverlayGeometry
import com.zalvatra.familymap.ui.theme.MapScreenTokens
import com.zalvatra.familymap.ui.theme.MapVisualTreatment
import com.zalvatra.familymap.ui.theme.mist
import com.zalvatra.familymap.ui.theme.referenceStatusBarCompensation
import com.naver.maps.geometry.LatLng
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import android.content.Context
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.ui.text.font.FontWeight
import com.zalvatra.familymap.ui.theme.FamilyMapType
import com.zalvatra.familymap.ui.theme.ink
import com.zalvatra.familymap.ui.theme.textSub
import kotlin.math.abs
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import com.zalvatra.familymap.ui.theme.mapTone
import com.zalvatra.familymap.ui.theme.terracotta
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas as ComposeCanvas
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.TextButton
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import com.zalvatra.familymap.ui.theme.MapDesignMotion
import com.zalvatra.familymap.ui.theme.MapDesignSize
import com.zalvatra.familymap.ui.theme.taupe
import androidx.compose.foundation.selection.selectable
import androidx.compose.ui.semantics.Role
import java.util.Locale
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.material3.AlertDialog
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import com.zalvatra.familymap.ui.components.AuthenticatedImage
import com.zalvatra.familymap.ui.model.categoryLabel
import com.zalvatra.familymap.ui.model.withoutInternalReferences
import com.zalvatra.familymap.ui.theme.categoryColor
import com.zalvatra.familymap.ui.theme.paper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.compose.ui.graphics.toArgb
import androidx.core.content.res.ResourcesCompat
import com.zalvatra.familymap.R
import com.zalvatra.familymap.ui.model.UiItineraryStop
import com.zalvatra.familymap.ui.model.withoutSampleMarker
import com.naver.maps.map.NaverMap
import com.naver.maps.map.overlay.OverlayImage
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlin.math.hypot
import kotlin.math.roundToInt
import android.graphics.PointF
import android.os.Bundle
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.zalvatra.familymap.data.model.CoordinateDto
import com.naver.maps.geometry.LatLngBounds
import com.naver.maps.map.CameraUpdate
import com.naver.maps.map.MapView
import com.naver.maps.map.overlay.Marker
import com.naver.maps.map.overlay.PathOverlay
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.naver.maps.map.overlay.Overlay

/**
 * Longest time the map may stay in Loading before the timeout effect in MapTabScreen switches it
 * to Unavailable; 12_000 ms is twelve seconds, measured again from each retry.
 */
private const val MAP_LOAD_TIMEOUT_MILLIS = 12_000L

/**
 * Words skipped when a cluster label falls back to a trip title; a title made only of these words
 * yields nothing, and the fixed default label is used instead.
 */
private val GENERIC_CLUSTER_TITLE_WORDS = setOf("우리", "가족", "가족여행", "여행")

/**
 * Display order for the category chips. Any category not in this list sorts after all listed ones
 * and keeps the order in which it first appears among the places.
 */
internal val MAP_CATEGORY_ORDER = listOf("RESTAURANT", "CAFE", "ATTRACTION", "LODGING", "NATURE", "ACTIVITY", "SHOPPING")

/**
 * Entry point of the map tab. places is the full list; the search text and selected category
 * narrow it to visiblePlaces, which feeds the pins, the trip carousel and the selection. When
 * mapItinerary is non-null the screen switches to itinerary mode: place pins, search, carousel,
 * location button and detail sheet give way to the itinerary panel and its stop markers. The
 * callbacks only report user intent; the caller handles deletion, trip navigation and dismissal.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MapTabScreen(
    places: List<UiPlace>,
    imageLoader: suspend (String) -> ByteArray?,
    onTripDetailsRequested: (String) -> Unit,
    onPlaceDeleteRequested: (String) -> Unit,
    mapItinerary: UiItinerary? = null,
    onMapItineraryDismissed: () -> Unit = {},
    tripTitles: Map<String, String> = emptyMap(),
    tripRegions: Map<String, String> = emptyMap(),
    assistantAction: (() -> Unit)? = null,
) {
    // Route state lives in a view model so it survives recomposition; the screen only reads its
    // state and calls show and selectDay.
    val routeViewModel: MapRouteViewModel = viewModel()
    val routeState by routeViewModel.state.collectAsStateWithLifecycle()
    // Keyed on both id and version, so a different itinerary, or a new version of the same one, is
    // pushed to the view model again; a null itinerary is passed on as well.
    LaunchedEffect(mapItinerary?.id, mapItinerary?.version) { routeViewModel.show(mapItinerary) }
    val categories = remember(places) {
        // The sort is stable: known categories follow MAP_CATEGORY_ORDER, and every other value
        // gets Int.MAX_VALUE and keeps its first-seen order. For example, places in CAFE, XYZ and
        // RESTAURANT give RESTAURANT, CAFE, XYZ.
        places.map { it.category }.distinct().sortedWith(compareBy { MAP_CATEGORY_ORDER.indexOf(it).takeIf { index -> index >= 0 } ?: Int.MAX_VALUE })
    }
    val focusManager = LocalFocusManager.current
    // Filters and selection use rememberSaveable, so they survive configuration changes; the
    // location and map-status state below uses plain remember and starts over.
    var selectedCategory by rememberSaveable { mutableStateOf<String?>(null) }
    var selectedPlaceId by rememberSaveable { mutableStateOf<String?>(null) }
    var query by rememberSaveable { mutableStateOf("") }
    // The last location returned by a successful lookup; NaverMapView moves the camera to it.
    val currentLocationTarget = remember { mutableStateOf<LatLng?>(null) }
    // Bumped after each successful lookup so the camera effect restarts even when the new
    // coordinate equals the previous one, which alone would not restart it.
    val currentLocationRequest = remember { mutableIntStateOf(0) }
    // Bumping this counter starts a last-known-location lookup; its initial 0 means no request has
    // been made yet.
    val currentLocationLookupRequest = remember { mutableIntStateOf(0) }
    // Bumped by the retry button. The key() around NaverMapView reads it, so a new value builds a
    // fresh MapView, and the timeout effect restarts with it.
    val mapRetryKey = remember { mutableIntStateOf(0) }
    // Starts at Loading. It moves to Ready or Unavailable through map callbacks or the timeout,
    // and to AuthFailed through the auth monitor.
    var mapSurfaceStatus by remember { mutableStateOf(MapSurfaceStatus.Loading) }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // skipHiddenState = false lets the sheet be hidden completely while no place is selected; the
    // sheet starts partially expanded.
    val sheet = rememberBottomSheetScaffoldState(rememberStandardBottomSheetState(initialValue = SheetValue.PartiallyExpanded, skipHiddenState = false))
    // Global flag from the Naver auth monitor; while it is true, map ready and failure callbacks
    // are ignored below so the auth message stays.
    val naverMapAuthFailed by NaverMapAuthMonitor.authFailed.collectAsStateWithLifecycle()

    // Auth failure overrides any other status. A return to false does not change the status here;
    // only the retry button sets Loading again.
    LaunchedEffect(naverMapAuthFailed) {
        if (naverMapAuthFailed) mapSurfaceStatus = MapSurfaceStatus.AuthFailed
    }

    // Restarts whenever the status or retry key changes, so a move to Ready or Unavailable cancels
    // the pending delay. The second check covers a status that changed while the delay was
    // running.
    LaunchedEffect(mapRetryKey.intValue, mapSurfaceStatus) {
        if (mapSurfaceStatus != MapSurfaceStatus.Loading) return@LaunchedEffect
        delay(MAP_LOAD_TIMEOUT_MILLIS)
        if (mapSurfaceStatus == MapSurfaceStatus.Loading) {
            mapSurfaceStatus = MapSurfaceStatus.Unavailable
        }
    }

    // Runs on each lookup bump and skips the initial 0, so nothing happens on first composition.
    LaunchedEffect(currentLocationLookupRequest.intValue) {
        if (currentLocationLookupRequest.intValue == 0) return@LaunchedEffect
        // The lookup is synchronous and reads only cached fixes, so it returns at once; each
        // branch ends the flow or hands it on.
        when (val result = context.latestKnownMapLocation()) {
            is LatestKnownMapLocation.Available -> {
                // Setting the target and then bumping the request counter is what makes
                // NaverMapView move the camera.
                currentLocationTarget.value = result.coordinate
                currentLocationRequest.intValue += 1
            }
            // Location services are off. The long snackbar's action opens the system location
            // settings; dismissing it does nothing more.
            LatestKnownMapLocation.ServicesDisabled -> {
                val copy = currentLocationCopy(CurrentLocationIssue.ServicesDisabled)
                val result = sheet.snackbarHostState.showSnackbar(
                    message = copy.message,
                    actionLabel = copy.actionLabel,
                    withDismissAction = true,
                    duration = SnackbarDuration.Long,
                )
                if (result == SnackbarResult.ActionPerformed) context.openLocationSettings()
            }
            // No provider has a cached fix. The action bumps the lookup counter, which relaunches
            // this effect and tries the lookup again.
            LatestKnownMapLocation.Unavailable -> {
                val copy = currentLocationCopy(CurrentLocationIssue.LocationUnavailable)
                val result = sheet.snackbarHostState.showSnackbar(
                    message = copy.message,
                    actionLabel = copy.actionLabel,
                    withDismissAction = true,
                    duration = SnackbarDuration.Long,
                )
                if (result == SnackbarResult.ActionPerformed) currentLocationLookupRequest.intValue += 1
            }
        }
    }

    // Either grant is enough, so approximate-only access still leads to a lookup. If both are
    // refused, the snackbar offers the app's settings page, where permissions can be changed.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { grants ->
        if (grants.values.any { it }) {
            currentLocationLookupRequest.intValue += 1
        } else {
            // The permission callback is not a coroutine, so the suspending snackbar runs in the
            // composition's scope.
            scope.launch {
                val copy = currentLocationCopy(CurrentLocationIssue.PermissionDenied)
                val result = sheet.snackbarHostState.showSnackbar(
                    message = copy.message,
                    actionLabel = copy.actionLabel,
                    withDismissAction = true,
                    duration = SnackbarDuration.Long,
                )
                if (result == SnackbarResult.ActionPerformed) context.openAppSettings()
            }
        }
    }
    // Asks for location permission first; a granted permission goes straight to the lookup.
    val requestCurrentLocation: () -> Unit = {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            permissionLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
        } else {
            currentLocationLookupRequest.intValue += 1
        }
    }

    // Leading and trailing spaces are ignored, so a query of only spaces counts as blank and
    // filters nothing.
    val trimmedQuery = query.trim()
    // A place must pass both filters. The text matches name, address or the title of the place's
    // trip, ignoring case. A place with no trip, or whose trip has no title, can match only by
    // name or address. A null category and a blank query each mean no restriction.
    val visiblePlaces = places.filter { place ->
        (selectedCategory == null || place.category == selectedCategory) &&
            (trimmedQuery.isBlank() || place.name.contains(trimmedQuery, true) || place.address.contains(trimmedQuery, true) || place.tripId?.let { id -> tripTitles[id]?.contains(trimmedQuery, true) } == true)
    }
    // The detail sheet shows a place only in browse mode, and only while the selected id is still
    // among visiblePlaces; otherwise this is null and the sheet shows nothing.
    val place = if (mapItinerary == null) visiblePlaces.firstOrNull { it.id == selectedPlaceId } else null
    // One summary per trip among the visible places, newest month first. Months are zero-padded
    // yyyy.MM strings, so string order matches time order, and trips with no usable month sort
    // last.
    val trips = remember(visiblePlaces, tripTitles) {
        // For each trip, month comes from the greatest visitDate string, rating is the mean of the
        // ratings present (null when there are none), and the thumbnail is the first photo of the
        // first place that has one. For example, ratings 4 and 5 give 4.5.
        visiblePlaces.filter { it.tripId != null }.groupBy { it.tripId!! }.map { (id, group) ->
            MapTripSummary(
                id = id,
                title = tripTitles[id]?.safeMapLabel("여행 기록") ?: "여행 기록",
                placeCount = group.size,
                month = toMapMonth(group.mapNotNull { it.visitDate }.maxOrNull() ?: ""),
                rating = group.mapNotNull { it.rating }.takeIf { it.isNotEmpty() }?.average(),
                thumbnailUrl = group.firstNotNullOfOrNull { it.photos.firstOrNull()?.thumbUrl },
            )
        }.sortedByDescending { it.month }
    }
    // Runs whenever the visible list changes. It passes the current selection and the set of
    // visible ids to retainVisibleMapSelection and stores the result, so filtering can update the
    // selection.
    LaunchedEffect(visiblePlaces) { selectedPlaceId = retainVisibleMapSelection(selectedPlaceId, visiblePlaces.mapTo(mutableSetOf()) { it.id }) }
    // Selection drives the sheet: a null selection hides it, and choosing a place brings it to the
    // partially expanded peek.
    LaunchedEffect(selectedPlaceId) { if (selectedPlaceId == null) sheet.bottomSheetState.hide() else sheet.bottomSheetState.partialExpand() }
    // Back closes an open place before it dismisses an itinerary. With neither open, the handler
    // is disabled and back goes to the host.
    val backAction = mapBackAction(hasPlace = selectedPlaceId != null, hasItinerary = mapItinerary != null)
    BackHandler(enabled = backAction != MapBackAction.PassThrough) {
        when (backAction) {
            MapBackAction.ClosePlace -> selectedPlaceId = null
            MapBackAction.DismissItinerary -> onMapItineraryDismissed()
            MapBackAction.PassThrough -> Unit
        }
    }
    // The sheet container is transparent, with no shadow and no drag handle; the inner Surface
    // draws the visible card and its own handle, inset from the screen edges. The peek height is
    // zero while no place is shown.
    BottomSheetScaffold(
        sheetPeekHeight = if (place == null) FamilyMapSpacing.none else FamilyMapSize.mapSheetPeek,
        scaffoldState = sheet,
        sheetShape = RoundedCornerShape(FamilyMapRadius.card),
        sheetContainerColor = Color.Transparent,
        sheetShadowElevation = FamilyMapSpacing.none,
        sheetDragHandle = null,
        containerColor = MaterialTheme.colorScheme.background,
        sheetContent = {
            if (place != null) {
                // Rounded, elevated card with side and bottom margins, so the sheet reads as a
                // floating card rather than an edge-to-edge panel.
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = FamilyMapSpacing.md,
                            end = FamilyMapSpacing.md,
                            bottom = FamilyMapSpacing.md
                        ),
                    shape = RoundedCornerShape(FamilyMapRadius.card),
                    color = MaterialTheme.colorScheme.surface,
                    shadowElevation = FamilyMapElevation.floatingCard
                ) {
                    Column {
                        // Drag handle of the bottom sheet.
                        Box(
                            modifier =
                                Modifier
                                    .align(Alignment.CenterHorizontally)
                                    .padding(
                                        top = FamilyMapSpacing.sm,
                                        bottom = FamilyMapSpacing.xxs,
                                    )
                                    .size(
                                        FamilyMapSize.sheetHandleWidth,
                                        FamilyMapSize.sheetHandleHeight,
                                    )
                                    .background(
                                        MaterialTheme.colorScheme.outline,
                                        RoundedCornerShape(FamilyMapRadius.chip),
                                    ),
                        )
                        // Delete clears the selection before it reports the id, so the sheet stops
                        // showing the removed place.
                        PlaceMemorySheet(
                            place = place,
                            loadImage = imageLoader,
                            tripTitle = place.tripId?.let { tripTitles[it] },
                            onOpenTrip = onTripDetailsRequested,
                            onDelete = {
                                selectedPlaceId = null
                                onPlaceDeleteRequested(place.id)
                            },
                        )
                    }
                }
            } else {
                // With no place, the sheet holds only a fixed-height spacer.
                Spacer(modifier = Modifier.height(MapDesignSize.emptySheetPlaceholderHeight))
            }
        },
    ) { innerPadding ->
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // A new retry key recreates the map view.
            key(mapRetryKey.intValue) {
                // The two modes never mix: browse mode passes visible places and no stops, and
                // itinerary mode passes no places and the stops of the selected day, or none when
                // the day index is out of range. While auth has failed, ready and failure reports
                // from the map are ignored so AuthFailed stays on screen.
                NaverMapView(
                    places = if (mapItinerary == null) visiblePlaces else emptyList(),
                    tripTitles = tripTitles,
                    tripRegions = tripRegions,
                    itineraryStops = mapItinerary?.days?.getOrNull(routeState.selectedDayIndex)?.stops.orEmpty(),
                    routePath = routeState.path,
                    selectedPlaceId = selectedPlaceId,
                    currentLocationTarget = currentLocationTarget.value,
                    locationRequest = currentLocationRequest.intValue,
                    onPlaceSelected = { selectedPlaceId = it },
                    onMapClicked = { selectedPlaceId = null },
                    onMapReady = { if (!naverMapAuthFailed) mapSurfaceStatus = MapSurfaceStatus.Ready },
                    onMapFailed = { if (!naverMapAuthFailed) mapSurfaceStatus = MapSurfaceStatus.Unavailable },
                    modifier = Modifier.fillMaxSize(),
                )
            }
            // Cream tint over the map. It comes after the map in the Box, so it sits above the map
            // and below every control drawn after it.
            Box(Modifier.fillMaxSize().background(cream.copy(alpha = MapVisualTreatment.creamOverlayAlpha)))
            // The overlay covers every status except Ready, including Loading.
            if (mapSurfaceStatus != MapSurfaceStatus.Ready) {
                // Retry clears the auth failure flag, returns to Loading and bumps the key, in
                // that order. The new key rebuilds the map view and restarts the load timeout.
                MapStatusOverlay(
                    status = mapSurfaceStatus,
                    onRetry = {
                        NaverMapAuthMonitor.clearFailure()
                        mapSurfaceStatus = MapSurfaceStatus.Loading
                        mapRetryKey.intValue += 1
                    },
                    modifier = Modifier.fillMaxSize(),
                )
            }
            if (mapItinerary != null) {
                // Day chips select another day. The vehicle chip calls selectDay again with the
                // current index, which is how a route is requested or recalculated.
                ItineraryMapPanel(
                    itinerary = mapItinerary,
                    state = routeState,
                    onDaySelected = routeViewModel::selectDay,
                    onVehicleRouteRequested = { routeViewModel.selectDay(routeState.selectedDayIndex) },
                    onDismiss = onMapItineraryDismissed,
                    modifier = Modifier.align(Alignment.TopCenter),
                )
            } else {
                // The top padding adds the status-bar compensation so the search bar sits below
                // the system bar.
                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(
                            start = MapScreenTokens.searchHorizontal,
                            top = MapDesignSpacing.searchStackTop + referenceStatusBarCompensation(),
                            end = MapScreenTokens.searchHorizontal,
                        ),
                    verticalArrangement = Arrangement.spacedBy(MapDesignSpacing.searchStackGap),
                ) {
                    // Search bar: a shadowed rounded surface holding the icon, the text field and
                    // the clear/reset button.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .shadow(
                                FamilyMapElevation.card,
                                RoundedCornerShape(FamilyMapRadius.search),
                                ambientColor = MapVisualTreatment.searchShadow,
                                spotColor = MapVisualTreatment.searchShadow,
                            )
                            .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(FamilyMapRadius.search))
                            .height(FamilyMapSize.search)
                            .padding(start = MapScreenTokens.searchLeading, end = MapScreenTokens.searchTrailing),
                        horizontalArrangement = Arrangement.spacedBy(MapScreenTokens.searchInternalGap),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            LineIcons.search,
                            contentDescription = null,
                            modifier = Modifier.size(MapScreenTokens.searchIcon),
                            tint = mist,
                        )
                        // Filtering runs as the user types; the IME search action only clears
                        // focus, which hides the keyboard.
                        BasicTextField(
                            value = query,
                            onValueChange = { query = it },
                            modifier = Modifier
                                .weight(1f)
                                .semantics { contentDescription = "장소와 여행 검색" },
                            textStyle = TextStyle(
                                color = MaterialTheme.colorScheme.onSurface,
                                fontSize = MapDesignTypography.search,
                                fontFamily = BodySans,
                            ),
                            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                            keyboardActions = KeyboardActions(onSearch = { focusManager.clearFocus() }),
                            singleLine = true,
                            decorationBox = { innerTextField ->
                                Box(contentAlignment = Alignment.CenterStart) {
                                    // The hint is drawn only while the query is empty, under the
                                    // inner text field.
                                    if (query.isEmpty()) {
                                        Text("장소, 여행 검색", color = mist, fontSize = MapDesignTypography.search, fontFamily = BodySans)
                                    }
                                    innerTextField()
                                }
                            },
                        )
                        // One button with two jobs. With text in the box it clears the query; with
                        // an empty query it resets the category filter. The icon and its
                        // description follow the same rule.
                        Box(
                            Modifier
                                .size(MapScreenTokens.searchFilter)
                                .background(MaterialTheme.colorScheme.surfaceVariant, CircleShape)
                                .clickable {
                                    when {
                                        query.isNotEmpty() -> query = ""
                                        else -> selectedCategory = null
                                    }
                                },
                            contentAlignment = Alignment.Center,
                        ) {
                            Icon(
                                imageVector = if (query.isNotEmpty()) LineIcons.close else LineIcons.filter,
                                contentDescription = if (query.isNotEmpty()) "검색어 지우기" else "필터 초기화",
                                modifier = Modifier.size(MapScreenTokens.searchFilterIcon),
                                tint = bark,
                            )
                        }
                    }
                    // No chip row when there are no places, since categories come from the places.
                    if (categories.isNotEmpty()) {
                        LazyRow(
                            contentPadding = PaddingValues(end = FamilyMapSpacing.md),
                            horizontalArrangement = Arrangement.spacedBy(FamilyMapSpacing.sm),
                        ) {
                            item {
                                // The all chip shows the count of every place, not just the
                                // visible ones, and selecting it clears the category.
                                MapFilterChip("전체 ${places.size}", MaterialTheme.colorScheme.primary, selectedCategory == null) { selectedCategory = null }
                            }
                            // One chip per category present in places, with the category's label
                            // and colour; tapping sets it as the only category.
                            items(categories) { category ->
                                val label = categoryLabel(category)
                                val color = categoryColor(category)
                                val isSelected = selectedCategory == category
                                val onClick: () -> Unit = { selectedCategory = category }
                                MapFilterChip(label, color, isSelected, onClick)
                            }
                        }
                    }
                    // Shown only when places exist but the filters hide all of them; with no
                    // places at all, the upload hint below is shown instead.
                    if (places.isNotEmpty() && visiblePlaces.isEmpty()) {
                        Card(
                            shape = RoundedCornerShape(MapDesignRadius.searchEmptyCard),
                            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                            elevation = CardDefaults.cardElevation(MapDesignElevation.searchEmptyCard),
                        ) {
                            Row(
                                modifier =
                                    Modifier.padding(
                                        MapDesignSpacing.searchEmptyStart,
                                        MapDesignSpacing.searchEmptyVertical,
                                        MapDesignSpacing.searchEmptyEnd,
                                        MapDesignSpacing.searchEmptyVertical,
                                    ),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text(
                                    text = "조건에 맞는 장소가 없어요",
                                    modifier = Modifier.weight(1f),
                                    color = bark,
                                )
                                // Clears both the search text and the category filter.
                                TextButton(
                                    onClick = {
                                        query = ""
                                        selectedCategory = null
                                    },
                                ) {
                                    Text(text = "초기화")
                                }
                            }
                        }
                    }
                }
            }
            // With no places in browse mode, a hint sits above the assistant button area.
            if (places.isEmpty() && mapItinerary == null) {
                Text(
                    "사진을 올리면 여행 장소가 지도에 표시돼요.",
                    Modifier
                        .align(Alignment.BottomCenter)
                        .padding(start = FamilyMapSpacing.xl, end = FamilyMapSpacing.xl, bottom = FamilyMapSize.aiButtonHeight + FamilyMapSpacing.xxl)
                        .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(MapDesignRadius.emptyNotice))
                        .padding(MapDesignSpacing.emptyNoticeContent),
                )
            }
            // The carousel hides in itinerary mode and while a place sheet is open, and needs at
            // least one visible trip.
            if (mapItinerary == null && place == null && trips.isNotEmpty()) {
                MapTripCarousel(
                    trips = trips,
                    imageLoader = imageLoader,
                    onOpenTrip = onTripDetailsRequested,
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(bottom = MapDesignSpacing.carouselContentBottom),
                )
            }
            // The location button and the assistant pill exist only in browse mode.
            if (mapItinerary == null) {
                Surface(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(
                            end = FamilyMapSpacing.screen,
                            bottom = when {
                                // The button rises above the sheet peek when a place is open,
                                // above the carousel when trips exist, and otherwise keeps the
                                // screen margin.
                                place != null -> FamilyMapSize.mapSheetPeek + FamilyMapSpacing.screen
                                trips.isNotEmpty() -> MapDesignSpacing.currentLocationContentBottom
                                else -> FamilyMapSpacing.screen
                            },
                        )
                        .size(MapScreenTokens.currentLocation)
                        .shadow(
                            FamilyMapElevation.card,
                            CircleShape,
                            ambientColor = MapVisualTreatment.floatingControlShadow,
                            spotColor = MapVisualTreatment.floatingControlShadow,
                        )
                        .clickable(onClick = requestCurrentLocation),
                    shape = CircleShape,
                    color = MaterialTheme.colorScheme.surface,
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        Icon(Icons.Outlined.MyLocation, contentDescription = "current location")
                    }
                }
                // The assistant pill needs a provided action and hides while a place sheet is
                // open.
                if (place == null && assistantAction != null) {
                    AiAssistantPill(
                        assistantAction,
                        Modifier
                            .align(Alignment.BottomEnd)
                            .padding(
                                end = FamilyMapSpacing.screen,
                                bottom = if (trips.isNotEmpty()) MapDesignSpacing.aiPillContentBottom else FamilyMapSpacing.screen,
                            ),
                    )
                }
            }
        }
    }
}

/**
 * Accepts only an exact yyyy-MM-dd string and returns yyyy.MM from its year and month. Anything
 * else, including an empty string or a value with a time part, yields an empty string.
 */
private fun toMapMonth(date: String): String = Regex("""^(\d{4})-(\d{2})-\d{2}$""").matchEntire(date)?.let { match ->
    "${match.groupValues[1]}.${match.groupValues[2]}"
} ?: ""

/**
 * A place sheet takes priority over an itinerary, so with both present the first back press only
 * closes the place.
 */
internal fun mapBackAction(hasPlace: Boolean, hasItinerary: Boolean): MapBackAction = when {
    hasPlace -> MapBackAction.ClosePlace
    hasItinerary -> MapBackAction.DismissItinerary
    else -> MapBackAction.PassThrough
}

/**
 * Carousel row for one trip: placeCount counts the trip's visible places, month is yyyy.MM or
 * empty, rating is the mean rating or null, and thumbnailUrl is null when no place has a photo.
 */
private data class MapTripSummary(
    val id: String,
    val title: String,
    val placeCount: Int,
    val month: String,
    val rating: Double?,
    val thumbnailUrl: String?,
)

/**
 * Horizontal snapping list of trip cards under a header with the trip count. The card nearest the
 * viewport centre is drawn as focused, and tapping any card opens that trip.
 */
@Composable
private fun MapTripCarousel(
    trips: List<MapTripSummary>,
    imageLoader: suspend (String) -> ByteArray?,
    onOpenTrip: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    val listState = rememberLazyListState()
    /**
     * Snap flinging makes the list settle with an item aligned, so the focused card is the settled
     * one after a fling.
     */
    val flingBehavior = rememberSnapFlingBehavior(lazyListState = listState)
    // Key of the item closest to the viewport centre, falling back to the first trip.
    val snappedItemKey by remember(listState, trips) {
        // derivedStateOf reruns only when the layout info it reads changes, and recomposes readers
        // only when the chosen key changes.
        derivedStateOf {
            val layoutInfo = listState.layoutInfo
            // Example: a viewport from 0 to 400 has centre 200; an item at offset 150 and size 120
            // has centre 210, so its distance is 10.
            val viewportCenter = (layoutInfo.viewportStartOffset + layoutInfo.viewportEndOffset) / 2
            // Item keys are trip ids, so the cast yields the id; with no visible items, the first
            // trip's id is used.
            layoutInfo.visibleItemsInfo
                .minByOrNull { item ->
                    val itemCenter = item.offset + item.size / 2
                    abs(itemCenter - viewportCenter)
                }?.key as? String ?: trips.firstOrNull()?.id
        }
    }

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(MapScreenTokens.carouselGap)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = MapScreenTokens.carouselHeaderHorizontal),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "여행별로 둘러보기",
                color = ink,
                fontSize = FamilyMapType.bodyLarge,
                fontWeight = FontWeight.ExtraBold
            )
            Text(
                text = "${trips.size}개",
                color = textSub,
                fontSize = FamilyMapType.metaLarge,
                fontWeight = FontWeight.SemiBold
            )
        }
        LazyRow(
            state = listState,
            contentPadding = PaddingValues(horizontal = MapScreenTokens.carouselListHorizontal),
            horizontalArrangement = Arrangement.spacedBy(MapScreenTokens.carouselListGap),
            flingBehavior = flingBehavior
        ) {
            // Keyed by trip id, so list state and the snapped key stay with the same trip when the
            // list changes order.
            items(
                count = trips.size,
                key = { index -> trips[index].id }
            ) { index ->
                val item = trips[index]
                // A null focus leaves every card unfocused.
                val isFocused = item.id == snappedItemKey
                // Focus changes only the shadow and adds a terracotta border; every card stays
                // clickable.
                Row(
                    modifier = Modifier
                        .width(MapDesignSize.carouselCardOuterWidth)
                        .shadow(
                            elevation = if (isFocused) {
                                FamilyMapElevation.floatingCard
                            } else {
                                FamilyMapElevation.raisedCard
                            },
                            shape = RoundedCornerShape(FamilyMapRadius.mediumCard),
                            ambientColor = if (isFocused) {
                                MapVisualTreatment.selectedCarouselShadow
                            } else {
                                MapVisualTreatment.carouselShadow
                            },
                            spotColor = if (isFocused) {
                                MapVisualTreatment.selectedCarouselShadow
                            } else {
                                MapVisualTreatment.carouselShadow
                            }
                        )
                        .background(paper, RoundedCornerShape(FamilyMapRadius.mediumCard))
                        .then(
                            if (isFocused) {
                                Modifier.border(
                                    width = MapScreenTokens.carouselSelectedBorder,
                                    color = terracotta,
                                    shape = RoundedCornerShape(FamilyMapRadius.mediumCard)
                                )
                            } else {
                                Modifier
                            }
                        )
                        .clickable(role = Role.Button) {
                            onOpenTrip(item.id)
                        }
                        .padding(MapScreenTokens.carouselCardInset),
                    horizontalArrangement = Arrangement.spacedBy(MapScreenTokens.carouselCardGap),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The thumbnail is cropped into a rounded square and loaded through the shared
                    // imageLoader; its URL is null for a trip without photos.
                    AuthenticatedImage(
                        fileUrl = item.thumbnailUrl,
                        imageLoader = imageLoader,
                        contentDescription = "${item.title} 대표 사진",
                        modifier = Modifier
                            .size(MapScreenTokens.carouselThumb)
                            .clip(RoundedCornerShape(FamilyMapRadius.thumbnail)),
                        contentScale = ContentScale.Crop
                    )
                    Column(
                        modifier = Modifier
                            .height(MapScreenTokens.carouselThumb)
                            .weight(1f)
                            .padding(vertical = MapDesignSpacing.carouselTextVertical),
                        verticalArrangement = Arrangement.spacedBy(MapDesignSpacing.ratingGap),
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = item.title,
                            color = ink,
                            fontSize = MapDesignTypography.carouselTitle,
                            fontWeight = FontWeight.ExtraBold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                        // The meta line always shows the place count and adds the month only when
                        // one was derived.
                        Text(
                            text = buildString {
                                append("${item.placeCount}곳")
                                if (item.month.isNotBlank()) append(" · ${item.month}")
                            },
                            color = taupe,
                            fontSize = MapDesignTypography.carouselMeta,
                            maxLines = 1
                        )
                        // The weighted spacer pushes the rating row to the bottom of the
                        // fixed-height text column.
                        Spacer(modifier = Modifier.weight(1f))
                        // No rating row for trips whose places carry no rating.
                        item.rating?.let { rating ->
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(MapDesignSpacing.ratingGap),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Icon(
                                    LineIcons.starFilled,
                                    contentDescription = null,
                                    modifier = Modifier.size(MapDesignSize.ratingIcon),
                                    tint = MaterialTheme.colorScheme.tertiary
                                )
                                // One decimal with the Korean locale; for example, a mean of 4.666
                                // prints as 4.7.
                                Text(
                                    text = String.format(Locale.KOREA, "%.1f", rating),
                                    color = MaterialTheme.colorScheme.tertiary,
                                    fontSize = MapDesignTypography.carouselMeta,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}


// Map status overlay: a centred card that shows the loading indicator,
// the status message and an optional retry button.

@Composable
private fun MapStatusOverlay(
  status: MapSurfaceStatus,
  onRetry: () -> Unit,
  modifier: Modifier = Modifier,
) {
  // Returns without drawing anything when mapSurfaceCopy has no copy for this status.
  val copy = mapSurfaceCopy(status) ?: return
  // An opaque map-tone backdrop hides the map beneath; the message card is centred over it.
  Box(
    modifier = modifier.background(mapTone),
    contentAlignment = Alignment.Center,
  ) {
    Surface(
      modifier =
        Modifier
          .fillMaxWidth()
          .padding(horizontal = FamilyMapSpacing.xxxl),
      shape = RoundedCornerShape(FamilyMapRadius.card),
      color = MaterialTheme.colorScheme.surface,
      shadowElevation = FamilyMapElevation.card,
    ) {
      Column(
        modifier = Modifier.padding(FamilyMapSpacing.xl),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(FamilyMapSpacing.md),
      ) {
        // The spinner appears only while loading; other statuses show just the message and an
        // optional button.
        if (status == MapSurfaceStatus.Loading) {
          CircularProgressIndicator(
            modifier = Modifier.size(FamilyMapSize.iconLarge),
            color = terracotta,
            strokeWidth = FamilyMapSpacing.xxs,
          )
        }
        Text(
          text = copy.message,
          color = ink,
          style = MaterialTheme.typography.bodyLarge,
        )
        // The retry button appears only when the copy carries an action label.
        copy.actionLabel?.let { label ->
          Button(
            onClick = onRetry,
            shape = RoundedCornerShape(FamilyMapRadius.button),
          ) {
            Text(label, style = MaterialTheme.typography.labelLarge)
          }
        }
      }
    }
  }
}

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
    // Context for opening walking and transit directions outside the app.
    val context = LocalContext.current
    // Stops of the selected day, or an empty list when the index is outside the days.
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
                    // Title and region go through safeMapLabel, so blank or internal labels fall
                    // back to fixed text.
                    Text(itinerary.title.safeMapLabel("가족여행 일정"), style = MaterialTheme.typography.titleLarge)
                    Text(
                        "${itinerary.region.safeMapLabel("가족여행")} · ${itinerary.startDate} – ${itinerary.endDate}",
                        color = taupe,
                        fontSize = MapDesignTypography.itineraryMetadata
                    )
                }
                // The close button dismisses the whole itinerary, which switches the screen back
                // to browse mode.
                IconButton(onClick = onDismiss) { Text("×") }
            }
            // One chip per day, labelled with its 1-based number; the chip at selectedDayIndex is
            // marked selected.
            LazyRow(horizontalArrangement = Arrangement.spacedBy(MapDesignSpacing.itineraryDayGap)) {
                items(itinerary.days.size) { index ->
                    FilterChip(
                        selected = index == state.selectedDayIndex,
                        onClick = { onDaySelected(index) },
                        label = { Text("${index + 1}일차") }
                    )
                }
            }
            when {
                // Status line priority: loading first, then the distance and duration of a
                // finished route, then the error. With none of these, no line is shown.
                state.isLoading -> Row(verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(MapDesignSize.routeProgress),
                        color = terracotta,
                        strokeWidth = MapDesignSize.routeProgressStroke
                    )
                    Spacer(Modifier.width(MapDesignSpacing.routeProgressGap))
                    Text("네이버 차량 동선을 계산하는 중", color = taupe, fontSize = MapDesignTypography.routeStatus)
                }
                // Route summary: distance in metres or kilometres and duration in hours and
                // minutes, both formatted below.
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
            // Route actions need at least two stops, since every action spans the day's first and
            // last stop.
            if (stops.size >= 2) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(MapDesignSpacing.routeActionGap),
                    verticalAlignment = Alignment.Top
                ) {
                    // The vehicle chip is shown selected while a route path exists and is disabled
                    // while one is loading, so it cannot be requested twice at once.
                    FilterChip(
                        selected = state.path.isNotEmpty(),
                        onClick = onVehicleRouteRequested,
                        label = { ItineraryRouteChipLabel(state = state) },
                        enabled = !state.isLoading,
                        leadingIcon = { CarGlyph(MapDesignSize.routeFilterCar) }
                    )
                    // Walking directions go to openNaverRoute with only the day's first and last
                    // stop; stops in between are not passed.
                    TextButton(
                        onClick = { openNaverRoute(context, NaverRouteMode.WALK, stops.first(), stops.last()) }
                    ) { Text("도보") }
                    // Transit directions also use only the first and last stop.
                    TextButton(
                        onClick = { openNaverRoute(context, NaverRouteMode.PUBLIC, stops.first(), stops.last()) }
                    ) { Text("대중교통") }
                }
            }
        }
    }
}

/**
 * Crossfades between a spinner with a loading label and a static label whose text depends on
 * whether a route path already exists.
 */
@Composable

private fun ItineraryRouteChipLabel(state: MapRouteUiState, modifier: Modifier = Modifier) {
    Crossfade(
        targetState = state.isLoading,
        label = "차량 코스 상태",
        animationSpec = tween(durationMillis = MapDesignMotion.routeStateFadeMillis)
    ) { isLoading ->
        Row(verticalAlignment = Alignment.CenterVertically, modifier = modifier) {
            if (isLoading) {
                // The spinner uses LocalContentColor, so it follows the chip's content colour in
                // any state.
                CircularProgressIndicator(
                    modifier = Modifier.size(MapDesignSize.routeChipProgress),
                    color = LocalContentColor.current,
                    strokeWidth = MapDesignSize.routeProgressStroke
                )
                Spacer(Modifier.width(MapDesignSpacing.routeChipProgressGap))
                Text("계산 중", style = MaterialTheme.typography.labelMedium)
            } else {
                Text(if (state.path.isEmpty()) "차량 코스" else "차량 코스 다시 계산")
            }
        }
    }
}

/**
 * Draws a small car outline scaled to size. Every coordinate is a fraction of the side, so the
 * body spans 15% to 85% across and 34% to 64% down at any size.
 */
@Composable

private fun CarGlyph(size: Dp, modifier: Modifier = Modifier) {
    ComposeCanvas(modifier = modifier.size(size)) {
        // The stroke is 12% of the side; for a 20 px glyph, that is 2.4 px.
        val stroke = size.toPx() * 0.12f
        drawRoundRect(
            color = terracotta,
            topLeft = Offset(size.toPx() * 0.15f, size.toPx() * 0.34f),
            size = Size(
                size.toPx() * 0.70f,
                size.toPx() * 0.30f
            ),
            cornerRadius = CornerRadius(size.toPx() * 0.06f, size.toPx() * 0.06f),
            style = Stroke(stroke)
        )
        // Roof arc over the upper middle of the body. Angles run clockwise from three o'clock, so
        // 205° to 335° goes from just above the left, over the top, to just above the right.
        drawArc(
            color = terracotta,
            startAngle = 205f,
            sweepAngle = 130f,
            useCenter = false,
            topLeft = Offset(size.toPx() * 0.31f, size.toPx() * 0.16f),
            size = Size(
                size.toPx() * 0.38f,
                size.toPx() * 0.28f
            ),
            style = Stroke(stroke)
        )
        drawCircle(
            color = Color.White,
            radius = size.toPx() * 0.07f,
            center = Offset(size.toPx() * 0.31f, size.toPx() * 0.66f),
            style = Stroke(stroke)
        )
        drawCircle(
            color = Color.White,
            radius = size.toPx() * 0.07f,
            center = Offset(size.toPx() * 0.69f, size.toPx() * 0.66f),
            style = Stroke(stroke)
        )
    }
}

/**
 * Label priority: loading beats an existing route, which beats an error; with none of these it
 * offers a first calculation.
 */
fun vehicleRouteActionLabel(
    isLoading: Boolean,
    hasRoute: Boolean,
    hasError: Boolean,
): String = when {
    isLoading -> "계산 중"
    hasRoute -> "차량 다시 계산"
    hasError -> "차량 다시 시도"
    else -> "차량 계산"
}

/**
 * Distances of 1,000 m or more show as kilometres with one decimal; smaller ones as truncated
 * whole metres. For example, 1234.0 gives 1.2km, and 850.7 gives 850m.
 */
private fun Double.routeDistance(): String = if (this >= 1_000.0) {
    "%.1fkm".format(Locale.KOREA, this / 1_000.0)
} else {
    "${toInt()}m"
}

/**
 * Converts milliseconds to whole minutes, at least 1, then splits them into hours and minutes. For
 * example, 5,400,000 ms is 90 minutes and shows one hour 30 minutes; 20,000 ms truncates to 0 and
 * shows 1 minute.
 */
private fun Double.routeDuration(): String {
    val minutes = (this / 60_000.0).toInt().coerceAtLeast(1)
    val hours = minutes / 60
    val rest = minutes % 60
    return buildString {
        // The hour part is left out under an hour, but the minutes always appear, so exactly 60
        // minutes shows one hour and 0 minutes.
        if (hours > 0) append("${hours}시간 ")
        append("${rest}분")
    }
}

/**
 * Pill chip used for the category filter: a coloured dot, when a colour is given, and a label
 * whose weight and colours switch with selection.
 */
@Composable
private fun MapFilterChip(
    label: String,
    color: Color?,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // Selection inverts the chip: dark ink fill with background-coloured text when selected,
    // surface fill with bark text otherwise.
    val containerColor = if (selected) ink else MaterialTheme.colorScheme.surface
    val contentColor = if (selected) MaterialTheme.colorScheme.background else bark
    // selectable with Role.Tab reports the selected state to accessibility services; elevation and
    // shadow colour also switch with selection.
    Row(
        modifier = Modifier
            .height(MapScreenTokens.chipHeight)
            .shadow(
                elevation = if (selected) MapDesignElevation.selectedChip else MapDesignElevation.chip,
                shape = RoundedCornerShape(FamilyMapRadius.chip),
                ambientColor = if (selected) MapVisualTreatment.selectedChipShadow else MapVisualTreatment.chipShadow,
                spotColor = if (selected) MapVisualTreatment.selectedChipShadow else MapVisualTreatment.chipShadow,
            )
            .background(color = containerColor, shape = RoundedCornerShape(FamilyMapRadius.chip))
            .selectable(selected = selected, role = Role.Tab, onClick = onClick)
            .padding(horizontal = MapScreenTokens.chipHorizontal),
        horizontalArrangement = Arrangement.spacedBy(FamilyMapSpacing.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The all chip passes a colour too; the dot is omitted only when the colour is null.
        if (color != null) {
            Box(
                modifier = Modifier
                    .size(FamilyMapSize.categoryDot)
                    .background(color = color, shape = CircleShape),
            )
        }
        Text(
            text = label,
            color = contentColor,
            fontSize = MapDesignTypography.filterLabel,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
        )
    }
}

// Draws a place's photos, category, visit date, title, rating, review and trip line,
// and the delete confirmation dialog.
@Composable
private fun PlaceMemorySheet(
    place: UiPlace,
    loadImage: suspend (String) -> ByteArray?,
    tripTitle: String?,
    onOpenTrip: (String) -> Unit,
    onDelete: () -> Unit,
) {
    // The place's category colour tints the badge background, dot and label.
    val categoryColor = categoryColor(place.category)
    // Keyed on place id, so an open confirmation resets when another place is shown.
    var confirmDelete by remember(place.id) { mutableStateOf(false) }
    if (confirmDelete) {
        // Confirming closes the dialog and then calls onDelete. The message differs depending on
        // whether the place has photos.
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            confirmButton = { TextButton(onClick = { confirmDelete = false; onDelete() }) { Text("삭제") } },
            dismissButton = { TextButton(onClick = { confirmDelete = false }) { Text("취소") } },
            title = { Text("장소 기록 삭제") },
            text = {
                Text(
                    if (place.photos.isEmpty()) "지도에서 이 장소와 마커가 삭제됩니다."
                    else "사진은 갤러리에 남고 이 장소와 위치 연결만 삭제됩니다.",
                )
            },
        )
    }
    Column(
        modifier = Modifier.fillMaxWidth().padding(
            start = FamilyMapSpacing.screen,
            end = FamilyMapSpacing.screen,
            bottom = FamilyMapSpacing.xl,
        ),
        verticalArrangement = Arrangement.spacedBy(FamilyMapSpacing.md), horizontalAlignment = Alignment.Start,
    ) {
        // No photo row at all for a place without photos.
        if (place.photos.isNotEmpty()) {
            Row(
                Modifier.fillMaxWidth().height(FamilyMapSize.mapThumbnail),
                Arrangement.spacedBy(FamilyMapSpacing.xs),
                Alignment.Top,
            ) {
                // At most three thumbnails share the row equally. When there are more, the third
                // gets a dark overlay with the hidden count; for example, 5 photos show +2.
                place.photos.take(3).forEachIndexed { index, photo ->
                    Box(
                        Modifier.weight(1f).fillMaxHeight()
                            .clip(RoundedCornerShape(FamilyMapRadius.thumbnail))
                            .background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(FamilyMapRadius.thumbnail)),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // Each thumbnail is cropped to fill its cell; its description carries the
                        // 1-based photo number.
                        AuthenticatedImage(
                            photo.thumbUrl, loadImage,
                            contentDescription = "${place.displayMapName()} 사진 ${index + 1}",
                            modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop,
                        )
                        if (index == 2 && place.photos.size > 3) {
                            Box(
                                Modifier.fillMaxSize().background(ink.copy(alpha = .52f)),
                                contentAlignment = Alignment.Center,
                            ) { Text("+${place.photos.size - 3}", color = paper, fontWeight = FontWeight.Bold) }
                        }
                    }
                }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(MapDesignSpacing.placeMetaGap)) {
            // Category badge: a lightly tinted pill at 11% alpha holding a dot and the label in
            // full category colour.
            Row(
                Modifier.background(
                    categoryColor.copy(alpha = 0.11f),
                    RoundedCornerShape(MapDesignRadius.categoryBadge),
                ).padding(
                    horizontal = MapDesignSpacing.categoryBadgeHorizontal,
                    vertical = MapDesignSpacing.categoryBadgeVertical,
                ),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(MapDesignSpacing.categoryBadgeGap),
            ) {
                Box(Modifier.size(MapDesignSize.categoryBadgeDot).background(categoryColor, CircleShape))
                Text(categoryLabel(place.category), color = categoryColor, fontSize = MapDesignTypography.placeMetadata, fontWeight = FontWeight.SemiBold)
            }
            // Visit date formatted with weekday and optional time, or the raw value when it cannot
            // be parsed.
            Text(
                text = place.formattedVisitDate(),
                color = taupe,
                fontSize = MapDesignTypography.placeMetadata,
            )
        }
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The name is limited to one line and takes the width that the rating and menu button
            // leave free.
            Text(
                place.displayMapName(),
                style = MaterialTheme.typography.headlineSmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            // The rating shows with its default toString, unlike the carousel's one-decimal
            // format.
            place.rating?.let {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(MapDesignSpacing.ratingGap)) {
                    Icon(LineIcons.starFilled, null, Modifier.size(MapDesignSize.ratingIcon), tint = MaterialTheme.colorScheme.tertiary)
                    Text(it.toString(), color = ink, fontWeight = FontWeight.Bold)
                }
            }
            // The overflow button only opens the delete confirmation; nothing is deleted without
            // confirming.
            IconButton(onClick = { confirmDelete = true }) { Text("⋯") }
        }
        // Falls back in order: review, then address, then a fixed line. Each candidate is stripped
        // of internal references and skipped when the result is blank.
        Text(
            text = place.review?.withoutInternalReferences()?.takeIf { it.isNotBlank() }
                ?: place.address.withoutInternalReferences().takeIf { it.isNotBlank() }
                ?: "함께한 순간을 오래 기억해요.",
            color = bark,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The trip row and its link appear only for a place attached to a trip; a missing
            // title falls back to fixed text.
            place.tripId?.let { tripId ->
                Row(
                    Modifier.weight(1f).background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(FamilyMapRadius.chip))
                        .padding(horizontal = FamilyMapSpacing.md, vertical = FamilyMapSpacing.sm),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(FamilyMapSpacing.sm),
                ) {
                    Icon(LineIcons.trip, null, Modifier.size(FamilyMapSize.iconSmall), tint = taupe)
                    Text(
                        tripTitle?.safeMapLabel("여행 기록") ?: "여행 기록",
                        color = bark,
                        fontSize = MapDesignTypography.tripMetadata,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f),
                    )
                }
                TextButton(onClick = { onOpenTrip(tripId) }) { Text("연결된 여행 기록 보기") }
            }
        }
    }
}

/**
 * Parses the first ten characters as an ISO date and formats them as year.month.day with a Korean
 * weekday. It appends the first five characters of a non-blank visitTime, so HH:mm:ss contributes
 * HH:mm. Any parse or format failure returns visitDate unchanged.
 */
private fun UiPlace.formattedVisitDate(): String =
    runCatching {
        val date = LocalDate.parse(visitDate.take(10))
        val base = date.format(DateTimeFormatter.ofPattern("yyyy.M.d (E)", Locale.KOREAN))
        visitTime?.takeIf { it.isNotBlank() }?.take(5)?.let { "$base $it" } ?: base
    }.getOrElse { visitDate }

/**
 * Trims the text, strips the sample marker and internal references, and returns the fallback when
 * the result is blank or looks like an internal label.
 */
private fun String.safeMapLabel(fallback: String): String {
    val cleaned = trim()
        .withoutSampleMarker()
        .withoutInternalReferences()
    return cleaned.takeIf { it.isNotBlank() && !it.isInternalMapLabel() } ?: fallback
}

/**
 * Internal labels start with FMQA- in any case, or are the word in the pattern followed by
 * optional spaces and only digits; for example, FMQA-12 is internal.
 */
private fun String.isInternalMapLabel(): Boolean =
    startsWith("FMQA-", ignoreCase = true) || Regex("^장소\\s*\\d+$").matches(this)

/**
 * Place names fall back to a phrase built from the category label.
 */
private fun UiPlace.displayMapName(): String =
    name.safeMapLabel("저장된 ${categoryLabel(category)}")

/**
 * Same fallback rule for itinerary stops, used for their marker captions.
 */
private fun UiItineraryStop.displayMapName(): String =
    name.safeMapLabel("저장된 ${categoryLabel(category)}")

/**
 * Synchronous and reads only cached fixes. It returns Unavailable when there is no
 * LocationManager, ServicesDisabled when location is off, and otherwise the newest last-known fix,
 * or Unavailable when no provider has one.
 */
internal fun Context.latestKnownMapLocation(): LatestKnownMapLocation {
    val manager = getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        ?: return LatestKnownMapLocation.Unavailable
    // On API 28 and above, the system location switch is read directly; below that, location
    // counts as on when any provider is enabled.
    val locationEnabled = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        manager.isLocationEnabled
    } else {
        manager.getProviders(true).isNotEmpty()
    }
    if (!locationEnabled) return LatestKnownMapLocation.ServicesDisabled
    // Newest fix among all enabled providers; providers that throw are skipped.
    return manager.getProviders(true)
        .mapNotNull { runCatching { manager.getLastKnownLocation(it) }.getOrNull() }
        .maxByOrNull { it.time }
        ?.let { LatestKnownMapLocation.Available(LatLng(it.latitude, it.longitude)) }
        ?: LatestKnownMapLocation.Unavailable
}

/**
 * Opens this app's details page in system settings, addressed by its package URI; any failure to
 * start it is swallowed.
 */
internal fun Context.openAppSettings() {
    runCatching {
        startActivity(
            Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:$packageName"),
            ),
        )
    }
}

/**
 * Opens the system location settings; any failure to start the activity is swallowed.
 */
private fun Context.openLocationSettings() {
    runCatching {
        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }
}

/**
 * Maps each known category to its icon; null or any other value gets the generic icon.
 */
private fun categoryIconRes(category: String?): Int = when (category) {
    "RESTAURANT" -> R.drawable.ic_cat_restaurant
    "CAFE" -> R.drawable.ic_cat_cafe
    "ACTIVITY" -> R.drawable.ic_cat_activity
    "NATURE" -> R.drawable.ic_cat_nature
    "SHOPPING" -> R.drawable.ic_cat_shopping
    "ATTRACTION" -> R.drawable.ic_cat_attraction
    "LODGING" -> R.drawable.ic_cat_lodging
    else -> R.drawable.ic_cat_etc
}

/**
 * Draws one category pin into a square bitmap: a filled bubble in the category colour with a
 * shadow, a paper border, and the category icon centred. Size depends on selection, and
 * NaverMapView caches the result by category and selection.
 */
private fun categoryMarkerImage(context: Context, category: String?, selected: Boolean): MapMarkerArtwork {
    val density = context.resources.displayMetrics.density
    val sizeDp = if (selected) {
        FamilyMapSize.pinSelected
    } else {
        MapScreenTokens.pin
    }
    // Pixel sizes are dp times density, truncated; for example, 36 dp at density 2.625 is 94.5,
    // which becomes 94 px.
    val pinPx = (sizeDp.value * density).toInt()
    val strokePx = MapScreenTokens.pinBorder.value * density
    val shadowRadiusPx = MapScreenTokens.pinShadowBlur.value * density
    val shadowYPx = MapScreenTokens.pinShadowOffsetY.value * density
    // Room for the shadow on every side is blur plus vertical offset, rounded. For example, blur 6
    // and offset 2 give padding 8, so a 40 px pin needs a 56 px bitmap.
    val padding = (shadowRadiusPx + shadowYPx).roundToInt()
    val bitmapSize = pinPx + padding * 2
    val bitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val left = padding.toFloat()
    val top = padding.toFloat()
    val side = pinPx.toFloat()
    val bubbleR = side / 2f
    val tailR = MapBitmapGeometry.pinSmallCornerRadiusDp * density
    // The rect is inset by half the stroke so the border, which is centred on the path, stays
    // inside the pinPx square.
    val pinInset = strokePx / 2f
    val bubbleRect = RectF(
        left + pinInset,
        top + pinInset,
        left + side - pinInset,
        top + side - pinInset,
    )
    // Round bubble whose bottom-left corner stays tight to read as the pin tail.
    val bubblePath = Path().apply {
        // Eight radii are four x/y pairs, clockwise from top-left; the last pair, tailR, is the
        // bottom-left corner.
        addRoundRect(
            bubbleRect,
            floatArrayOf(
                bubbleR,
                bubbleR,
                bubbleR,
                bubbleR,
                bubbleR,
                bubbleR,
                tailR,
                tailR,
            ),
            Path.Direction.CW,
        )
    }
    val bubbleFill = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = categoryColor(category).toArgb()
        // Only the fill paint carries the shadow layer, so the border drawn next adds no second
        // shadow.
        setShadowLayer(shadowRadiusPx, 0f, shadowYPx, MapVisualTreatment.markerShadow.toArgb())
    }
    canvas.drawPath(bubblePath, bubbleFill)
    val bubbleStroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = strokePx
        color = paper.toArgb()
    }
    // The border goes on after the fill so it covers the fill's anti-aliased edge.
    canvas.drawPath(bubblePath, bubbleStroke)
    val iconPx = (MapScreenTokens.pinIcon.value * density).toInt()
    // One offset serves both axes because the pin is square and centred. For example, padding 8,
    // pinPx 40 and iconPx 24 give bounds from 16 to 40 on each axis.
    val iconLeft = padding + (pinPx - iconPx) / 2
    // When the drawable cannot be loaded, the pin is drawn without an icon.
    ContextCompat.getDrawable(context, categoryIconRes(category))?.also { icon ->
        icon.setBounds(iconLeft, iconLeft, iconLeft + iconPx, iconLeft + iconPx)
        icon.draw(canvas)
    }
    val pinCenter = left + bubbleR
    // The pin is centred in a square bitmap, so this always works out to 0.5 on both axes. For
    // example, padding 10 and pinPx 40 give (10 + 20) / 60 = 0.5, which places the bubble centre, not
    // the tail, on the coordinate.
    val anchor = pinCenter / bitmapSize
    return MapMarkerArtwork(
        OverlayImage.fromBitmap(bitmap),
        anchor,
        anchor,
    )
}

/**
 * Draws a cluster marker: a paper circle with a terracotta ring and the place count, and below it
 * a dark pill with the region label. The bitmap grows to the wider of the circle and the label,
 * plus shadow padding on every side.
 */
private fun clusterMarkerImage(context: Context, count: Int, regionLabel: String): ClusterMarkerArtwork {
    val density = context.resources.displayMetrics.density
    // Three size tiers by count: 6 or more is large, 4 or 5 medium, anything lower small.
    val diameterDp = when {
        count >= 6 -> MapScreenTokens.clusterLarge
        count >= 4 -> MapScreenTokens.clusterMedium
        else -> MapScreenTokens.clusterSmall
    }
    val diameterPx = (diameterDp.value * density).toInt()
    val strokePx = MapScreenTokens.clusterBorder.value * density
    val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = terracotta.toArgb()
        // The count text also switches to the larger size at 6 or more.
        textSize = (if (count >= 6) MapDesignTypography.clusterLarge.value else MapDesignTypography.cluster.value) * density
        textAlign = Paint.Align.CENTER
        // Uses the app font in bold, or the system sans-serif when the font resource is not
        // available.
        typeface = Typeface.create(ResourcesCompat.getFont(context, R.font.pretendard) ?: Typeface.SANS_SERIF, Typeface.BOLD)
    }
    val regionPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = cream.toArgb()
        textSize = MapDesignTypography.clusterCaption.value * density
        textAlign = Paint.Align.CENTER
        typeface = Typeface.create(ResourcesCompat.getFont(context, R.font.pretendard) ?: Typeface.SANS_SERIF, Typeface.BOLD)
    }
    // Limits the label to the configured character count before measuring, so the measured width
    // matches the drawn text.
    val labelText = regionLabel.take(MapOverlayGeometry.clusterLabelMaxCharacters)
    val labelPaddingX = MapScreenTokens.clusterLabelHorizontal.value * density
    val labelPaddingY = MapScreenTokens.clusterLabelVertical.value * density
    val labelGapPx = MapScreenTokens.clusterLabelGap.value * density
    // Label width is the text width plus horizontal padding on both sides; its height is ascent to
    // descent plus vertical padding on both sides.
    val labelWidth = regionPaint.measureText(labelText) + labelPaddingX * 2f
    val labelMetrics = regionPaint.fontMetrics
    val labelHeight = labelMetrics.descent - labelMetrics.ascent + labelPaddingY * 2f
    // Content width is the wider of circle and label, so a long label widens the bitmap and the
    // circle stays centred above it.
    val contentDiameterPx = maxOf(diameterPx.toFloat(), labelWidth).roundToInt()
    val contentHeightPx = diameterPx + labelGapPx + labelHeight
    val shadowRadiusPx = MapScreenTokens.clusterShadowBlur.value * density
    val shadowYPx = MapScreenTokens.clusterShadowOffsetY.value * density
    val shadowPadding = (shadowRadiusPx + shadowYPx).roundToInt()
    val bitmapWidth = contentDiameterPx + shadowPadding * 2
    // Height stacks circle, gap and label, then adds shadow padding above and below.
    val bitmapHeight = contentHeightPx.roundToInt() + shadowPadding * 2
    val bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val bubbleSize = diameterPx.toFloat()
    // x is the horizontal centre of the content; y is the circle's centre, one radius below the
    // top padding.
    val x = shadowPadding + (contentDiameterPx / 2f)
    val y = shadowPadding + (bubbleSize / 2f)
    // The radius is inset by half the stroke so the ring, centred on the path, stays inside the
    // circle's diameter.
    val radius = bubbleSize / 2f - strokePx / 2f
    val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = paper.toArgb()
        setShadowLayer(shadowRadiusPx, 0f, shadowYPx, MapVisualTreatment.markerShadow.toArgb())
    }
    canvas.drawCircle(x, y, radius, fill)
    val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = strokePx
        color = terracotta.toArgb()
    }
    canvas.drawCircle(x, y, radius, stroke)
    // Shifts the baseline so the text's ascent-to-descent box is centred on y. Ascent is negative,
    // so ascent -20 and descent 5 put the baseline at y + 7.5.
    val textY = y - (textPaint.ascent() + textPaint.descent()) / 2f
    canvas.drawText(count.toString(), x, textY, textPaint)
    // Region caption sits in a dark pill below the count bubble.
    val labelTop = shadowPadding + bubbleSize + labelGapPx
    // The pill is centred on the same x as the circle and starts one gap below it.
    val labelRect = RectF(x - labelWidth / 2f, labelTop, x + labelWidth / 2f, labelTop + labelHeight)
    val labelRadius = MapScreenTokens.clusterLabelRadius.value * density
    canvas.drawRoundRect(labelRect, labelRadius, labelRadius, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ink.toArgb() })
    // The baseline sits the vertical padding plus the ascent height below the pill top, which puts
    // the text inside the padding.
    canvas.drawText(
        labelText,
        x,
        labelTop + labelPaddingY - labelMetrics.ascent,
        regionPaint,
    )
    // The anchor is the circle centre as fractions of the bitmap; for example, x 40 of width 80
    // and y 30 of height 100 give (0.5, 0.3), so the circle, not the caption, sits on the group
    // position.
    return ClusterMarkerArtwork(
        OverlayImage.fromBitmap(bitmap),
        x / bitmapWidth,
        y / bitmapHeight,
    )
}

// Prefers a trip region, then the first non-generic word of a trip title.
private fun MarkerGroup.clusterRegionLabel(
    tripTitles: Map<String, String>,
    tripRegions: Map<String, String>,
): String {
    // Scans places in order and takes the first trip whose region is non-blank after cleaning.
    places.firstNotNullOfOrNull { place ->
        place.tripId
            ?.let(tripRegions::get)
            ?.withoutSampleMarker()
            ?.withoutInternalReferences()
            ?.trim()
            ?.takeIf { it.isNotBlank() }
    }?.let { return it.take(MapOverlayGeometry.clusterLabelMaxCharacters) }

    // Otherwise only the first non-blank cleaned title is used; it is split on whitespace, and its
    // first word outside GENERIC_CLUSTER_TITLE_WORDS is kept. A title of only generic words ends
    // the search here.
    places.firstNotNullOfOrNull { place ->
        place.tripId
            ?.let(tripTitles::get)
            ?.withoutSampleMarker()
            ?.withoutInternalReferences()
            ?.trim()
            ?.takeIf { it.isNotBlank() }
    }?.split(Regex("\\s+"))
        ?.firstOrNull { it !in GENERIC_CLUSTER_TITLE_WORDS }
        ?.take(MapOverlayGeometry.clusterLabelMaxCharacters)
        ?.let { return it }

    // Fixed default when neither a region nor a usable title word exists.
    return "여행"
}

// Greedily groups places whose screen positions lie closer than a selected pin's size.
private fun screenMarkerGroups(
    naverMap: NaverMap,
    places: List<UiPlace>,
    density: Float,
): List<MarkerGroup> {
    // The grouping distance is the selected pin's size in pixels, so pins that could overlap on
    // screen are merged.
    val threshold = FamilyMapSize.pinSelected.value * density
    val remaining = places.toMutableList()
    val groups = mutableListOf<MarkerGroup>()
    // Each pass takes the first remaining place as base and pulls in every remaining place within
    // the threshold of the base itself. Members are not compared with each other, so two members
    // can be up to twice the threshold apart, and the result depends on input order.
    while (remaining.isNotEmpty()) {
        val base = remaining.removeAt(0)
        val basePoint = naverMap.projection.toScreenLocation(LatLng(base.lat, base.lng))
        val members = remaining.filter { place ->
            val point = naverMap.projection.toScreenLocation(LatLng(place.lat, place.lng))
            // Example: with a 40 px threshold, a place 30 px from the base joins its group, and
            // one 45 px away stays for a later pass.
            hypot(
                (point.x - basePoint.x).toDouble(),
                (point.y - basePoint.y).toDouble(),
            ).toFloat() < threshold
        }
        // Removed places are never grouped again, so every place ends up in exactly one group.
        remaining.removeAll(members.toSet())
        groups += MarkerGroup(listOf(base) + members)
    }
    return groups
}

/**
 * Hosts the Naver MapView in Compose and keeps its overlays in step with the inputs. Once the map
 * arrives through setupNaverMap, separate effects fit the camera to places, rebuild pins or
 * clusters after each settled camera move, zoom to a selection or to the current location, and
 * draw itinerary stops with the dashed route.
 */
@Composable
private fun NaverMapView(
    places: List<UiPlace>,
    tripTitles: Map<String, String>,
    tripRegions: Map<String, String>,
    itineraryStops: List<UiItineraryStop>,
    routePath: List<CoordinateDto>,
    selectedPlaceId: String?,
    currentLocationTarget: LatLng?,
    locationRequest: Int,
    onPlaceSelected: (String) -> Unit,
    onMapClicked: () -> Unit,
    onMapReady: () -> Unit,
    onMapFailed: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // The map listeners are registered once inside getMapAsync; these holders let them call the
    // latest callbacks passed in by recomposition.
    val latestOnMapReady = rememberUpdatedState(onMapReady)
    val latestOnMapFailed = rememberUpdatedState(onMapFailed)
    val latestOnMapClicked = rememberUpdatedState(onMapClicked)
    // Created once per instance of this composable, so a new retry key in the caller creates a new
    // view. onCreate gets an empty Bundle, and any exception while creating yields null.
    val mapView = remember {
        runCatching { MapView(context).apply { onCreate(Bundle()) } }
    }.getOrNull()

    // Without a view, failure is reported once and a plain map-tone box stands in for the map.
    if (mapView == null) {
        LaunchedEffect(Unit) { latestOnMapFailed.value() }
        Box(modifier.background(mapTone))
        return
    }

    // Filled by setupNaverMap when the map becomes available; every effect below keys on it and
    // does nothing while it is null.
    val naverMapState = remember { mutableStateOf<NaverMap?>(null) }
    var naverMap by naverMapState
    // Kept so the one-shot load listener can be removed, either when it fires or on dispose.
    val mapLoadListener = remember { mutableStateOf<NaverMap.OnLoadListener?>(null) }
    // Bumped whenever the camera settles so the marker grouping is rebuilt for the new view.
    val cameraIdleTick = remember { mutableIntStateOf(0) }
    // Live pin and cluster markers by group id; each marker pass detaches and replaces all of
    // them.
    val markers = remember { mutableMapOf<String, Marker>() }
    // Artwork caches by (category, selected) and by (count, label), so repeated passes reuse
    // bitmaps instead of redrawing them.
    val markerImages = remember { mutableMapOf<Pair<String, Boolean>, MapMarkerArtwork>() }
    val clusterMarkerImages = remember { mutableMapOf<Pair<Int, String>, ClusterMarkerArtwork>() }
    // Stop markers of the shown itinerary day, rebuilt together with the route.
    val itineraryMarkers = remember { mutableListOf<Marker>() }
    // Stop images cached by (position, category), since the drawn number depends on position.
    val itineraryMarkerImages = remember { mutableMapOf<Pair<Int, String>, OverlayImage>() }
    // A single PathOverlay is reused, and only attached while a route has at least two points.
    val routeOverlay = remember { PathOverlay() }
    // The dash bitmap is built once per composition instance and shared by every route drawn.
    val routePatternImage = remember { dashedRoutePatternImage(context) }

    // Forwards start, resume, pause and stop to the view. An observer added to a lifecycle that
    // has already started receives those events at once.
    DisposableEffect(mapView, lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> mapView.onStart()
                Lifecycle.Event.ON_RESUME -> mapView.onResume()
                Lifecycle.Event.ON_PAUSE -> mapView.onPause()
                Lifecycle.Event.ON_STOP -> mapView.onStop()
                else -> Unit
            }
        }
        lifecycle.addObserver(observer)
        // This detaches every overlay and the load listener, then drops the map reference, so no
        // effect keeps drawing onto a disposed map, and destroys the view.
        onDispose {
            lifecycle.removeObserver(observer)
            markers.values.forEach { it.map = null }
            markers.clear()
            itineraryMarkers.forEach { it.map = null }
            itineraryMarkers.clear()
            routeOverlay.map = null
            naverMap?.let { map ->
                mapLoadListener.value?.let(map::removeOnLoadListener)
            }
            naverMap = null
            mapView.onDestroy()
        }
    }

    // The factory runs once per view; setupNaverMap starts the asynchronous map request and
    // returns the same view to host.
    AndroidView(
        factory = {
            // The map is ready for the screen once it has loaded.
            setupNaverMap(
                mapView,
                context,
                latestOnMapReady,
                latestOnMapFailed,
                latestOnMapClicked,
                cameraIdleTick,
                naverMapState,
                mapLoadListener,
            )
        },
        modifier = modifier,
    )

    // Restarts when the map arrives or the list content changes, so each filter change refits the
    // camera. Several places are fitted with 120 px padding, a single place gets zoom 10.5, and no
    // places leaves the camera where it is.
    LaunchedEffect(naverMap, places) {
        val currentMap = naverMap ?: return@LaunchedEffect
        if (places.size > 1) {
            val bounds = LatLngBounds.Builder().apply {
                places.forEach { place -> include(LatLng(place.lat, place.lng)) }
            }.build()
            currentMap.moveCamera(CameraUpdate.fitBounds(bounds, 120))
        } else {
            places.firstOrNull()?.let { place ->
                currentMap.moveCamera(CameraUpdate.scrollAndZoomTo(LatLng(place.lat, place.lng), 10.5))
            }
        }
    }

    // Rebuilds every marker whenever the map, inputs, selection or settled camera changes.
    // Grouping uses screen positions, so each zoom or pan that settles regroups. Camera moves made
    // by other effects also settle and trigger a rebuild.
    LaunchedEffect(naverMap, places, tripTitles, tripRegions, selectedPlaceId, cameraIdleTick.intValue) {
        val currentMap = naverMap ?: return@LaunchedEffect
        markers.values.forEach { it.map = null }
        markers.clear()
        screenMarkerGroups(currentMap, places, context.resources.displayMetrics.density).forEach { group ->
            val selectedPlace = group.places.firstOrNull { it.id == selectedPlaceId }
            // A group containing the selected place is drawn as that place's selected pin, even
            // when other places share its spot.
            val representative = selectedPlace ?: group.places.first()
            // Several places with none selected are drawn as one cluster marker.
            val isCluster = group.places.size > 1 && selectedPlace == null
            val clusterArtwork = if (isCluster) {
                val label = group.clusterRegionLabel(tripTitles, tripRegions)
                // Cluster art depends only on count and label, so clusters with equal values share
                // one bitmap.
                clusterMarkerImages.getOrPut(group.places.size to label) {
                    clusterMarkerImage(context, group.places.size, label)
                }
            } else {
                null
            }
            val placeArtwork = if (isCluster) {
                null
            } else {
                // Pin art depends only on category and whether the pin is selected.
                markerImages.getOrPut(representative.category to (selectedPlace != null)) {
                    categoryMarkerImage(context, representative.category, selectedPlace != null)
                }
            }
            markers[group.id] = Marker().apply {
                // Clusters sit at group.center; single pins sit at their place's coordinates.
                position = if (isCluster) group.center else LatLng(representative.lat, representative.lng)
                icon = if (isCluster) checkNotNull(clusterArtwork).image else checkNotNull(placeArtwork).image
                anchor = if (isCluster) {
                    checkNotNull(clusterArtwork).let { PointF(it.anchorX, it.anchorY) }
                } else {
                    checkNotNull(placeArtwork).let { PointF(it.anchorX, it.anchorY) }
                }
                // Only a selected pin shows its place name as a caption; clusters and unselected
                // pins show none.
                captionText = if (isCluster) "" else selectedPlace?.displayMapName() ?: ""
                captionTextSize = MapDesignTypography.clusterCaption.value
                captionColor = ink.toArgb()
                captionHaloColor = cream.toArgb()
                captionRequestedWidth = MapOverlayGeometry.placeCaptionWidthPx
                setOnClickListener { _ ->
                    if (isCluster) {
                        // A cluster tap zooms two levels closer, capped at 18. From 15.5 it moves
                        // to 17.5; from 16.5 the cap gives 18, so the group's first place is
                        // selected instead of zooming.
                        val nextZoom = (currentMap.cameraPosition.zoom + 2.0).coerceAtMost(18.0)
                        if (nextZoom >= 18.0) {
                            onPlaceSelected(representative.id)
                        } else {
                            currentMap.moveCamera(CameraUpdate.scrollAndZoomTo(group.center, nextZoom))
                        }
                    } else if (selectedPlace != null && group.places.size > 1) {
                        // Tapping a selected stacked marker cycles to the next place in the group.
                        val index = group.places.indexOfFirst { it.id == selectedPlace.id }
                        // Example: in a group of three with the selected place at index 2, (2 + 1)
                        // % 3 selects index 0.
                        onPlaceSelected(group.places[(index + 1) % group.places.size].id)
                    } else {
                        onPlaceSelected(representative.id)
                    }
                    // Returning true marks the click as consumed by the marker, so the map click
                    // listener, which clears the selection, does not also run.
                    true
                }
                // The marker is attached only after its icon, anchor, caption and listener are
                // set.
                this.map = currentMap
            }
        }
    }

    // Zooms to 14 on the selected place whenever the selection or list changes; with no selection,
    // or a selection outside the list, the camera stays put.
    LaunchedEffect(naverMap, places, selectedPlaceId) {
        val currentMap = naverMap ?: return@LaunchedEffect
        val place = places.firstOrNull { it.id == selectedPlaceId } ?: return@LaunchedEffect
        currentMap.moveCamera(CameraUpdate.scrollAndZoomTo(LatLng(place.lat, place.lng), 14.0))
    }

    // Keyed on the request counter as well as the target, so each successful lookup moves the
    // camera to zoom 15.5, even to the same coordinate.
    LaunchedEffect(naverMap, currentLocationTarget, locationRequest) {
        val currentMap = naverMap ?: return@LaunchedEffect
        val target = currentLocationTarget ?: return@LaunchedEffect
        currentMap.moveCamera(CameraUpdate.scrollAndZoomTo(target, 15.5))
    }

    // Clears and redraws the stop markers and route together, then frames the stops. An empty stop
    // list and path, as in browse mode, removes everything without moving the camera.
    LaunchedEffect(naverMap, itineraryStops, routePath) {
        val currentMap = naverMap ?: return@LaunchedEffect
        itineraryMarkers.forEach { it.map = null }
        itineraryMarkers.clear()
        routeOverlay.map = null
        // A path needs at least two points; with fewer, the overlay stays detached.
        if (routePath.size >= 2) {
            routeOverlay.coords = routePath.map { LatLng(it.lat, it.lng) }
            routeOverlay.width =
                (MapScreenTokens.routeWidth.value * context.resources.displayMetrics.density).roundToInt()
            // The line colour is transparent and the outline zero, so only the repeated dash image
            // is visible, spaced by the route gap in pixels.
            routeOverlay.color = Color.Transparent.toArgb()
            routeOverlay.outlineWidth = 0
            routeOverlay.patternImage = routePatternImage
            routeOverlay.patternInterval =
                (MapScreenTokens.routeGap.value * context.resources.displayMetrics.density).roundToInt()
            routeOverlay.map = currentMap
        }
        // Each stop gets a centred, numbered circle; the number is its 1-based position in the
        // day's list.
        itineraryStops.forEachIndexed { index, stop ->
            itineraryMarkers += Marker().apply {
                position = LatLng(stop.lat, stop.lng)
                icon = itineraryMarkerImages.getOrPut(index to stop.category) {
                    itineraryMarkerImage(context, index + 1, stop.category)
                }
                anchor = PointF(0.5f, 0.5f)
                captionText = stop.displayMapName()
                captionRequestedWidth = MapOverlayGeometry.itineraryCaptionWidthPx
                this.map = currentMap
            }
        }
        // One stop is shown at zoom 14; several are fitted with 150 px padding.
        if (itineraryStops.isNotEmpty()) {
            if (itineraryStops.size == 1) {
                val stop = itineraryStops.first()
                currentMap.moveCamera(CameraUpdate.scrollAndZoomTo(LatLng(stop.lat, stop.lng), 14.0))
            } else {
                val bounds = LatLngBounds.Builder().apply {
                    itineraryStops.forEach { stop -> include(LatLng(stop.lat, stop.lng)) }
                }.build()
                currentMap.moveCamera(CameraUpdate.fitBounds(bounds, 150))
            }
        }
    }
}

private fun currentNaverMap(state: MutableState<NaverMap?>): NaverMap? = state.value

/**
 * Reads the stored load listener at call time, so removal uses whichever listener is registered at
 * that moment.
 */
private fun currentLoadListener(state: MutableState<NaverMap.OnLoadListener?>): NaverMap.OnLoadListener? = state.value

/**
 * Reads the counter's current value so each increment starts from the latest count.
 */
private fun currentCameraIdleCount(state: MutableIntState): Int = state.intValue

// Forwards the host lifecycle to the MapView and catches up with the state it is already in.
private fun DisposableEffectScope.lifecycleEffect(
    hostLifecycle: Lifecycle,
    mapView: MapView,
    markers: Map<*, Overlay>,
    routeMarkers: List<Overlay>,
    routePath: PathOverlay,
    currentMap: MutableState<NaverMap?>,
    loadListener: MutableState<NaverMap.OnLoadListener?>,
): DisposableEffectResult {
    val observer =
        LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> mapView.onStart()
                Lifecycle.Event.ON_RESUME -> mapView.onResume()
                Lifecycle.Event.ON_PAUSE -> mapView.onPause()
                Lifecycle.Event.ON_STOP -> mapView.onStop()
                else -> Unit
            }
        }
    // addObserver replays the events up to the current state, which is the catch-up.
    hostLifecycle.addObserver(observer)
    return onDispose {
        hostLifecycle.removeObserver(observer)
        mapView.onPause()
        mapView.onStop()
        runCatching {
            currentNaverMap(currentMap)?.let { naverMap ->
                currentLoadListener(loadListener)?.let(naverMap::removeOnLoadListener)
                markers.values.forEach { overlay -> overlay.map = null }
                routeMarkers.forEach { overlay -> overlay.map = null }
                routePath.map = null
            }
        }
        mapView.onDestroy()
    }
}

/**
 * Requests the map asynchronously and configures it in the callback: styling, content padding,
 * click and camera-idle listeners, and publishing the map into state. Readiness is reported at
 * once when the map is already loaded, otherwise through a load listener that removes itself after
 * firing once.
 */
private fun setupNaverMap(
    mapView: MapView,
    context: Context,
    onLoaded: State<() -> Unit>,
    onMapFailed: State<() -> Unit>,
    onMapClick: State<() -> Unit>,
    cameraIdleCount: MutableIntState,
    currentMap: MutableState<NaverMap?>,
    loadListener: MutableState<NaverMap.OnLoadListener?>,
): MapView {
        runCatching {
            mapView.getMapAsync { map ->
                val density = context.resources.displayMetrics.density
                // Night mode is off and lightness is set, so the base map matches the app's cream
                // styling.
                map.setNightModeEnabled(false)
                map.setLightness(MapVisualTreatment.naverMapLightness)
            // Side padding equals the search bar's margin; with the top and bottom values, camera
            // centring and bound fitting avoid the floating controls.
            val searchSafePadding = (MapScreenTokens.searchHorizontal.value * density).roundToInt()
                map.setContentPadding(
                    searchSafePadding,
                    (MapDesignSpacing.mapContentTop.value * density).roundToInt(),
                    searchSafePadding,
                    (MapDesignSpacing.mapContentBottom.value * density).roundToInt(),
                )
                // Taps on the bare map call the latest click callback, which clears the selection
                // in the screen.
                map.setOnMapClickListener { _, _ -> onMapClickAction(onMapClick)() }
                // Each idle camera bumps the counter so observers can react to the settled viewport.
                map.addOnCameraIdleListener {
                    cameraIdleCount.setCameraIdleCount(currentCameraIdleCount(cameraIdleCount) + 1)
                }
                // Storing the map in state is what starts every effect in NaverMapView that keys
                // on it.
                currentMap.setNaverMap(map)
                if (map.isLoaded) {
                    onLoadedAction(onLoaded)()
                } else {
                    // One-shot listener: on load it removes itself, clears the stored reference
                    // and reports readiness.
                    val listener =
                        NaverMap.OnLoadListener {
                            currentLoadListener(loadListener)?.let(map::removeOnLoadListener)
                            loadListener.setLoadListener(null)
                            onLoadedAction(onLoaded)()
                        }
                    loadListener.setLoadListener(listener)
                    map.addOnLoadListener(listener)
                }
            }
        }.onFailure {
            // An exception thrown by the getMapAsync call is reported through the latest failure
            // callback.
            onFailureAction(onMapFailed)()
        }
        // The same view is returned for AndroidView to host.
        return mapView
    }

// A single rounded dash in the route colour.
private fun dashedRoutePatternImage(context: Context): OverlayImage {
    val density = context.resources.displayMetrics.density
    // The bitmap's length is the dash and its height the route width; both are forced to at least
    // 1 px, since a bitmap cannot have a zero dimension.
    val dash = (MapScreenTokens.routeDash.value * density).roundToInt().coerceAtLeast(1)
    val dashWidth = (MapScreenTokens.routeWidth.value * density).roundToInt().coerceAtLeast(1)
    val bitmap = Bitmap.createBitmap(dash, dashWidth, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val bounds = RectF(0f, 0f, dash.toFloat(), dashWidth.toFloat())
    // A corner radius of half the height gives the dash fully rounded ends.
    val corner = dashWidth / 2f
    val paint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = terracotta.toArgb()
        }
    canvas.drawRoundRect(bounds, corner, corner, paint)
    return OverlayImage.fromBitmap(bitmap)
}

/**
 * Draws a filled circle in the category colour with a paper border and the given number in its
 * centre; NaverMapView passes each stop's 1-based position as dayNumber.
 */
private fun itineraryMarkerImage(
    context: Context,
    dayNumber: Int,
    category: String,
): OverlayImage {
    val density = context.resources.displayMetrics.density
    val size = (MapBitmapGeometry.itineraryMarkerSizeDp * density).toInt()
    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    // The radius is inset from the bitmap edge so the border stroke is not clipped.
    val radius = size / 2f - MapBitmapGeometry.itineraryMarkerInsetDp * density
    val center = size / 2f
    val fill =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = categoryColor(category).toArgb()
        }
    canvas.drawCircle(center, center, radius, fill)
    val stroke =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = MapBitmapGeometry.itineraryMarkerStrokeDp * density
            color = paper.toArgb()
        }
    // The border is drawn over the fill's edge in the same paper colour as the number.
    canvas.drawCircle(center, center, radius, stroke)
    val textPaint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = paper.toArgb()
            textSize = MapBitmapGeometry.itineraryMarkerLabelTextSizeSp * density
            textAlign = Paint.Align.CENTER
            // Bold app font, or the system sans-serif when the font resource is missing.
            typeface = Typeface.create(ResourcesCompat.getFont(context, R.font.pretendard) ?: Typeface.SANS_SERIF, Typeface.BOLD)
        }
    // Centres the digits vertically in the circle.
    val baseline = center - (textPaint.descent() + textPaint.ascent()) / 2f
    canvas.drawText(dayNumber.toString(), center, baseline, textPaint)
    return OverlayImage.fromBitmap(bitmap)
}

private fun routeStateOf(state: State<MapRouteUiState?>): MapRouteUiState? = state.value

private fun MutableState<String>.setSearchQuery(value: String) {
    this.value = value
}

private fun MutableState<String>.setCategoryFilter(value: String) {
    this.value = value
}

private fun MutableState<String>.setSelectedTripId(value: String) {
    this.value = value
}

private fun MutableState<LatLng?>.setSelectedLatLng(value: LatLng?) {
    this.value = value
}

private fun MutableIntState.setCarouselIndex(value: Int) {
    intValue = value
}

private fun MutableIntState.setMarkerIndex(value: Int) {
    intValue = value
}

private fun MutableState<MapSurfaceStatus>.setSurfaceStatus(value: MapSurfaceStatus) {
    this.value = value
}

private fun MutableIntState.setSheetIndex(value: Int) {
    intValue = value
}

private fun isSheetVisible(state: State<Boolean>): Boolean = state.value

private fun carouselSelection(state: State<String>): String = state.value

/**
 * These accessors read the State at call time, so a listener registered once still runs the latest
 * lambda.
 */
private fun onLoadedAction(state: State<() -> Unit>): () -> Unit = state.value

private fun onFailureAction(state: State<() -> Unit>): () -> Unit = state.value

private fun onMapClickAction(state: State<() -> Unit>): () -> Unit = state.value

/**
 * Writing the map here publishes it to Compose and starts the dependent effects.
 */
private fun MutableState<NaverMap?>.setNaverMap(value: NaverMap?) {
    this.value = value
}

private fun MutableState<NaverMap.OnLoadListener?>.setLoadListener(value: NaverMap.OnLoadListener?) {
    this.value = value
}

/**
 * Each write to the counter restarts the effects that key on it.
 */
private fun MutableIntState.setCameraIdleCount(value: Int) {
    intValue = value
}
