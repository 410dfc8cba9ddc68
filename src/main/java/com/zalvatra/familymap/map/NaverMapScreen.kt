package com.zalvatra.familymap.map

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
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
import com.zalvatra.familymap.ui.theme.MapDesignElevation
import com.zalvatra.familymap.ui.theme.MapDesignRadius
import com.zalvatra.familymap.ui.theme.MapDesignSpacing
import com.zalvatra.familymap.ui.theme.MapDesignTypography
import com.zalvatra.familymap.ui.theme.MapScreenTokens
import com.zalvatra.familymap.ui.theme.MapVisualTreatment
import com.zalvatra.familymap.ui.theme.mist
import com.zalvatra.familymap.ui.theme.referenceStatusBarCompensation
import com.naver.maps.geometry.LatLng
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * How long the map may stay in Loading before the overlay switches to Unavailable.
 */
private const val MAP_LOAD_TIMEOUT_MILLIS = 12_000L

private val GENERIC_CLUSTER_TITLE_WORDS = setOf("우리", "가족", "가족여행", "여행")

/**
 * Sort order for the category chips; categories missing from this list are placed after all listed
 * ones.
 */
private val MAP_CATEGORY_ORDER = listOf("RESTAURANT", "CAFE", "ATTRACTION", "LODGING", "NATURE", "ACTIVITY", "SHOPPING")

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MapTabScreen(
    places: List<UiPlace>,
    imageLoader: suspend (String) -> ByteArray,
    onTripSelected: (String) -> Unit,
    onPlaceDeleteRequested: (String) -> Unit,
    itinerary: UiItinerary? = null,
    onItineraryDismissed: () -> Unit = {},
    tripTitles: Map<String, String> = emptyMap(),
    tripRegions: Map<String, String> = emptyMap(),
    onAssistantRequested: (() -> Unit)? = null,
) {
    val routeViewModel: MapRouteViewModel = viewModel()
    val routeState by routeViewModel.state.collectAsStateWithLifecycle()
    // Keyed on id and version, so a new version of the same itinerary is shown again. A null
    // itinerary is also passed through to the view model.
    LaunchedEffect(itinerary?.id, itinerary?.version) { routeViewModel.show(itinerary) }
    val categories = remember(places) {
        // Categories in MAP_CATEGORY_ORDER come first in that order, and unknown ones follow in
        // order of first appearance. For example, SHOPPING, X, CAFE becomes CAFE, SHOPPING, X.
        places.map { it.category }.distinct().sortedWith(compareBy { MAP_CATEGORY_ORDER.indexOf(it).takeIf { index -> index >= 0 } ?: Int.MAX_VALUE })
    }
    val focusManager = LocalFocusManager.current
    var selectedCategory by rememberSaveable { mutableStateOf<String?>(null) }
    var selectedPlaceId by rememberSaveable { mutableStateOf<String?>(null) }
    var query by rememberSaveable { mutableStateOf("") }
    // Holds the coordinate the map should move to, together with the request counter below.
    val currentLocationTarget = remember { mutableStateOf<LatLng?>(null) }
    val currentLocationRequest = remember { mutableIntStateOf(0) }
    val currentLocationLookupRequest = remember { mutableIntStateOf(0) }
    val mapRetryKey = remember { mutableIntStateOf(0) }
    // Plain remember, not saveable, so recreation returns the surface to Loading and restarts the
    // timeout.
    var mapSurfaceStatus by remember { mutableStateOf(MapSurfaceStatus.Loading) }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The hidden state must stay allowed, because the selection effect below calls hide(), and
    // Material3 rejects hide() when skipHiddenState is true.
    val sheet = rememberBottomSheetScaffoldState(rememberStandardBottomSheetState(initialValue = SheetValue.PartiallyExpanded, skipHiddenState = false))
    val naverMapAuthFailed by NaverMapAuthMonitor.authFailed.collectAsStateWithLifecycle()

    LaunchedEffect(naverMapAuthFailed) {
        if (naverMapAuthFailed) mapSurfaceStatus = MapSurfaceStatus.AuthFailed
    }

    // Keyed on both the retry counter and the status, so any status change cancels the pending
    // timeout and every retry starts a fresh 12-second countdown. If the status is still Loading
    // once the delay ends, the map is treated as unavailable.
    LaunchedEffect(mapRetryKey.intValue, mapSurfaceStatus) {
        if (mapSurfaceStatus != MapSurfaceStatus.Loading) return@LaunchedEffect
        delay(MAP_LOAD_TIMEOUT_MILLIS)
        if (mapSurfaceStatus == MapSurfaceStatus.Loading) {
            mapSurfaceStatus = MapSurfaceStatus.Unavailable
        }
    }

    LaunchedEffect(currentLocationLookupRequest.intValue) {
        // Zero means no lookup has been requested yet, so the first composition does not query
        // location.
        if (currentLocationLookupRequest.intValue == 0) return@LaunchedEffect
        when (val result = latestKnownMapLocation(context)) {
            is LatestKnownMapLocation.Available -> {
                currentLocationTarget.value = result.coordinate
                // The counter is bumped even when the coordinate matches the previous one, so the
                // map view sees a new request key and moves again.
                currentLocationRequest.intValue += 1
            }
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
            LatestKnownMapLocation.Unavailable -> {
                val copy = currentLocationCopy(CurrentLocationIssue.LocationUnavailable)
                val result = sheet.snackbarHostState.showSnackbar(
                    message = copy.message,
                    actionLabel = copy.actionLabel,
                    withDismissAction = true,
                    duration = SnackbarDuration.Long,
                )
                // The retry action bumps the lookup counter, which restarts this effect and
                // repeats the lookup.
                if (result == SnackbarResult.ActionPerformed) currentLocationLookupRequest.intValue += 1
            }
        }
    }

    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { grants ->
        if (grants.values.any { it }) {
            currentLocationLookupRequest.intValue += 1
        } else {
            // The result callback is not a coroutine, so the suspending snackbar is launched in
            // the composition scope.
            scope.launch {
                val copy = currentLocationCopy(CurrentLocationIssue.PermissionDenied)
                val result = sheet.snackbarHostState.showSnackbar(
                    message = copy.message,
                    actionLabel = copy.actionLabel,
                    withDismissAction = true,
                    duration = SnackbarDuration.Long,
                )
                if (result == SnackbarResult.ActionPerformed) context.openLocationSettings()
            }
        }
    }
    // Asks for location permission first; a granted permission goes straight to the lookup.
    val requestCurrentLocation: () -> Unit = {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            // Reached only when neither fine nor coarse permission is held; both are requested
            // together.
            permissionLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
        } else {
            currentLocationLookupRequest.intValue += 1
        }
    }

    val trimmedQuery = query.trim()
    // A blank query matches every place. Otherwise the name, the address or the place's trip title
    // must contain the trimmed query, ignoring case.
    val visiblePlaces = places.filter { place ->
        (selectedCategory == null || place.category == selectedCategory) &&
            (trimmedQuery.isBlank() || place.name.contains(trimmedQuery, true) || place.address.contains(trimmedQuery, true) || place.tripId?.let { id -> tripTitles[id]?.contains(trimmedQuery, true) } == true)
    }
    // No place is shown while an itinerary is open, or when the selected id has been filtered out
    // of the visible places.
    val place = if (itinerary == null) visiblePlaces.firstOrNull { it.id == selectedPlaceId } else null
    // Only places with a trip id are grouped, so tripId is non-null inside the grouping. Month
    // comes from the latest visit date as "YYYY.MM"; those strings sort chronologically, and an
    // empty month sorts last.
    val trips = remember(visiblePlaces, tripTitles) {
        visiblePlaces.filter { it.tripId != null }.groupBy { it.tripId!! }.map { (id, group) ->
            MapTripSummary(
                tripId = id,
                title = tripTitles[id]?.let { safeMapLabel(it, "여행 기록") } ?: "여행 기록",
                placeCount = group.size,
                month = toMapMonth(group.mapNotNull { it.visitDate }.maxOrNull() ?: ""),
                averageRating = group.mapNotNull { it.rating }.takeIf { it.isNotEmpty() }?.average(),
                coverUrl = group.firstNotNullOfOrNull { it.photos.firstOrNull()?.thumbUrl },
            )
        }.sortedByDescending { it.month }
    }
    // Rechecks the current selection against the ids still visible whenever the filtered list
    // changes.
    LaunchedEffect(visiblePlaces) { selectedPlaceId = retainVisibleMapSelection(selectedPlaceId, visiblePlaces.mapTo(mutableSetOf()) { it.id }) }
    // With no selection the sheet is hidden entirely; selecting a place brings it back to its peek
    // height.
    LaunchedEffect(selectedPlaceId) { if (selectedPlaceId == null) sheet.bottomSheetState.hide() else sheet.bottomSheetState.partialExpand() }
    val backAction = mapBackAction(hasPlace = selectedPlaceId != null, hasItinerary = itinerary != null)
    BackHandler(enabled = backAction != MapBackAction.PassThrough) {
        when (backAction) {
            MapBackAction.ClosePlace -> selectedPlaceId = null
            MapBackAction.DismissItinerary -> onItineraryDismissed()
            MapBackAction.PassThrough -> Unit
        }
    }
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
                MapPlaceSheet(
                    place = place,
                    tripTitle = place.tripId?.let { tripTitles[it] },
                    imageLoader = imageLoader,
                    onTripSelected = onTripSelected,
                    onClose = { selectedPlaceId = null },
                    onDeleteRequested = { onPlaceDeleteRequested(place.id) },
                )
            }
        },
    ) { innerPadding ->
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // A new retry key recreates the map view.
            key(mapRetryKey.intValue) {
                // While an itinerary is shown, place markers are dropped so that only that day's
                // stops and path are drawn. An out-of-range day index yields no stops.
                NaverMapView(
                    places = if (itinerary == null) visiblePlaces else emptyList(),
                    tripTitles = tripTitles,
                    tripRegions = tripRegions,
                    stops = itinerary?.days?.getOrNull(routeState.selectedDayIndex)?.stops.orEmpty(),
                    path = routeState.path,
                    selectedPlaceId = selectedPlaceId,
                    target = currentLocationTarget.value,
                    requestKey = currentLocationRequest.intValue,
                    onMarkerSelected = { selectedPlaceId = it },
                    onMapDismissed = { selectedPlaceId = null },
                    onMapReady = { if (!naverMapAuthFailed) mapSurfaceStatus = MapSurfaceStatus.Ready },
                    onMapUnavailable = { if (!naverMapAuthFailed) mapSurfaceStatus = MapSurfaceStatus.Unavailable },
                    modifier = Modifier.fillMaxSize(),
                )
            }
            // A translucent cream wash drawn over the map, beneath the controls.
            Box(Modifier.fillMaxSize().background(cream.copy(alpha = 0.28f)))
            if (mapSurfaceStatus != MapSurfaceStatus.Ready) {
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
            if (itinerary != null) {
                ItineraryMapPanel(
                    itinerary = itinerary,
                    routeState = routeState,
                    onDaySelected = routeViewModel::selectDay,
                    onRouteReset = { routeViewModel.selectDay(routeState.selectedDayIndex) },
                    onDismiss = onItineraryDismissed,
                    modifier = Modifier.align(Alignment.TopCenter),
                )
            } else {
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
                                    // The placeholder disappears as soon as any character is
                                    // typed, including spaces.
                                    if (query.isEmpty()) {
                                        Text("장소, 여행 검색", color = mist, fontSize = MapDesignTypography.search, fontFamily = BodySans)
                                    }
                                    innerTextField()
                                }
                            },
                        )
                        Box(
                            Modifier
                                .size(MapScreenTokens.searchFilter)
                                .background(MaterialTheme.colorScheme.surfaceVariant, CircleShape)
                                .clickable {
                                    // The first tap clears the query; a tap with an empty query
                                    // clears the category filter instead.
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
                    if (categories.isNotEmpty()) {
                        LazyRow(
                            contentPadding = PaddingValues(end = FamilyMapSpacing.md),
                            horizontalArrangement = Arrangement.spacedBy(FamilyMapSpacing.sm),
                        ) {
                            item {
                                // The "all" chip counts every place, not just those matching the
                                // query.
                                MapFilterChip("전체 ${places.size}", MaterialTheme.colorScheme.primary, selectedCategory == null) { selectedCategory = null }
                            }
                            items(categories) { category ->
                                MapFilterChip(category, MaterialTheme.colorScheme.primary, selectedCategory == category) { selectedCategory = category }
                            }
                        }
                    }
                    // This card appears only when data exists but the filters hide all of it; the
                    // case with no places at all is covered by the notice below.
                    if (places.isNotEmpty() && visiblePlaces.isEmpty()) {
                        Card(
                            shape = RoundedCornerShape(MapDesignRadius.searchEmptyCard),
                            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                            elevation = CardDefaults.cardElevation(MapDesignElevation.searchEmptyCard),
                        ) { Text("검색 결과가 없습니다.") }
                    }
                }
            }
            if (places.isEmpty() && itinerary == null) {
                Text(
                    "사진을 올리면 여행 장소가 지도에 표시돼요.",
                    Modifier
                        .align(Alignment.BottomCenter)
                        .padding(start = FamilyMapSpacing.xl, end = FamilyMapSpacing.xl, bottom = FamilyMapSize.aiButtonHeight + FamilyMapSpacing.xxl)
                        .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(MapDesignRadius.emptyNotice))
                        .padding(MapDesignSpacing.emptyNoticeContent),
                )
            }
            // The carousel is hidden while a place sheet is open, so the two never overlap.
            if (itinerary == null && place == null && trips.isNotEmpty()) {
                MapTripCarousel(
                    trips = trips,
                    imageLoader = imageLoader,
                    onTripSelected = onTripSelected,
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(bottom = MapDesignSpacing.carouselContentBottom),
                )
            }
            if (itinerary == null) {
                Surface(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(
                            end = FamilyMapSpacing.screen,
                            bottom = when {
                                // Lifts the button above the sheet peek or the trip carousel,
                                // whichever is showing.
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
                // The assistant pill is hidden while a place is selected.
                if (place == null && onAssistantRequested != null) {
                    AiAssistantPill(
                        onAssistantRequested,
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
 * May return null; the caller then falls back to the default trip title.
 */
private fun safeMapLabel(value: String, fallback: String): String? = redactPrivatePlaceText(value, fallback)

/**
 * Only an exact "YYYY-MM-DD" string becomes "YYYY.MM". Anything else, including an empty string or
 * a date with a time part, gives "".
 */
private fun toMapMonth(date: String): String = Regex("""^(\d{4})-(\d{2})-\d{2}$""").matchEntire(date)?.let { match ->
    "${match.groupValues[1]}.${match.groupValues[2]}"
} ?: ""

/**
 * Back closes an open place before it dismisses an itinerary. With neither open, the handler is
 * disabled and back goes to the system.
 */
internal fun mapBackAction(hasPlace: Boolean, hasItinerary: Boolean): MapBackAction = when {
    hasPlace -> MapBackAction.ClosePlace
    hasItinerary -> MapBackAction.DismissItinerary
    else -> MapBackAction.PassThrough
}
