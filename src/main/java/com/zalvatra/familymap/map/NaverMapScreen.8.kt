package com.zalvatra.familymap.map

import android.graphics.PointF
import android.os.Bundle
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.zalvatra.familymap.data.model.CoordinateDto
import com.zalvatra.familymap.ui.model.UiItineraryStop
import com.zalvatra.familymap.ui.model.UiPlace
import com.zalvatra.familymap.ui.theme.MapDesignTypography
import com.zalvatra.familymap.ui.theme.MapScreenTokens
import com.zalvatra.familymap.ui.theme.cream
import com.zalvatra.familymap.ui.theme.ink
import com.zalvatra.familymap.ui.theme.mapTone
import com.naver.maps.geometry.LatLng
import com.naver.maps.geometry.LatLngBounds
import com.naver.maps.map.CameraUpdate
import com.naver.maps.map.MapView
import com.naver.maps.map.NaverMap
import com.naver.maps.map.overlay.Marker
import com.naver.maps.map.overlay.OverlayImage
import com.naver.maps.map.overlay.PathOverlay
import kotlin.math.roundToInt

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
    // The map callbacks are registered only once in `getMapAsync`, so they read these holders to
    // reach the caller's latest lambdas.
    val latestOnMapReady by rememberUpdatedState(onMapReady)
    val latestOnMapFailed by rememberUpdatedState(onMapFailed)
    val latestOnMapClicked by rememberUpdatedState(onMapClicked)
    // The view is created once per composition and survives recomposition. A `null` result means
    // construction threw, and the screen falls back to a plain tinted box.
    val mapView = remember {
        runCatching { MapView(context).apply { onCreate(Bundle()) } }
    }.getOrNull()

    if (mapView == null) {
        // Keyed on `Unit`, so the failure callback fires once rather than on every recomposition.
        LaunchedEffect(Unit) { latestOnMapFailed() }
        Box(modifier.background(mapTone))
        return
    }

    // This is state, so every effect keyed on `naverMap` restarts once the map is ready and stops
    // after dispose sets it back to `null`.
    var naverMap by remember { mutableStateOf<NaverMap?>(null) }
    var cameraIdleListener by remember { mutableStateOf<NaverMap.OnCameraIdleListener?>(null) }
    // Bumped whenever the camera settles so the marker grouping is rebuilt for the new view.
    var cameraIdleTick by remember { mutableIntStateOf(0) }
    val markers = remember { mutableMapOf<String, Marker>() }
    val markerImages = remember { mutableMapOf<Pair<String, Boolean>, MapMarkerArtwork>() }
    val clusterMarkerImages = remember { mutableMapOf<Pair<Int, String>, ClusterMarkerArtwork>() }
    val itineraryMarkers = remember { mutableListOf<Marker>() }
    val itineraryMarkerImages = remember { mutableMapOf<Pair<Int, String>, OverlayImage>() }
    val routeOverlay = remember { PathOverlay() }
    val routePatternImage = remember { dashedRoutePatternImage(context) }

    DisposableEffect(mapView, lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> mapView.onStart()
                Lifecycle.Event.ON_RESUME -> mapView.onResume()
                Lifecycle.Event.ON_PAUSE -> mapView.onPause()
                Lifecycle.Event.ON_STOP -> mapView.onStop()
                Lifecycle.Event.ON_DESTROY -> mapView.onDestroy()
                else -> Unit
            }
        }
        lifecycle.addObserver(observer)
        // This detaches every overlay and the idle listener, then drops the map reference, so no
        // effect keeps drawing onto a disposed map.
        onDispose {
            lifecycle.removeObserver(observer)
            markers.values.forEach { it.map = null }
            markers.clear()
            itineraryMarkers.forEach { it.map = null }
            itineraryMarkers.clear()
            routeOverlay.map = null
            cameraIdleListener?.let { listener -> naverMap?.removeOnCameraIdleListener(listener) }
            cameraIdleListener = null
            naverMap = null
        }
    }

    AndroidView(
        factory = {
            mapView.apply {
                // `naverMap` is assigned last, so the effects only see a map whose click and idle
                // listeners were attached. Any throw here reports failure instead of ready.
                getMapAsync { map ->
                    runCatching {
                        map.setOnMapClickListener { _, _ -> latestOnMapClicked() }
                        val listener = NaverMap.OnCameraIdleListener { cameraIdleTick += 1 }
                        map.addOnCameraIdleListener(listener)
                        cameraIdleListener = listener
                        naverMap = map
                    }.onSuccess { latestOnMapReady() }
                        .onFailure { latestOnMapFailed() }
                }
            }
        },
        modifier = modifier,
    )

    LaunchedEffect(naverMap, places) {
        val currentMap = naverMap ?: return@LaunchedEffect
        // Bounds need at least two points. A single place gets a fixed zoom instead, and an empty
        // list leaves the camera where it is.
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

    // Markers are rebuilt from scratch: all old ones are detached first, and then one marker is
    // drawn per screen group.
    LaunchedEffect(naverMap, places, tripTitles, tripRegions, selectedPlaceId, cameraIdleTick) {
        val currentMap = naverMap ?: return@LaunchedEffect
        markers.values.forEach { it.map = null }
        markers.clear()
        screenMarkerGroups(currentMap, places, context.resources.displayMetrics.density).forEach { group ->
            val selectedPlace = group.places.firstOrNull { it.id == selectedPlaceId }
            val representative = selectedPlace ?: group.places.first()
            // Several places with none selected are drawn as one cluster marker.
            val isCluster = group.places.size > 1 && selectedPlace == null
            val clusterArtwork = if (isCluster) {
                val label = clusterRegionLabel(group, tripTitles, tripRegions)
                // Artwork is cached by count and label, so groups that look the same share one
                // bitmap.
                clusterMarkerImages.getOrPut(group.places.size to label) {
                    clusterMarkerImage(context, group.places.size, label)
                }
            } else {
                null
            }
            val placeArtwork = if (isCluster) {
                null
            } else {
                // Artwork is cached per category and selected flag, so there are at most two
                // images per category.
                markerImages.getOrPut(representative.category to (selectedPlace != null)) {
                    categoryMarkerImage(context, representative.category, selectedPlace != null)
                }
            }
            markers[group.id] = Marker().apply {
                position = if (isCluster) group.center else LatLng(representative.lat, representative.lng)
                // Exactly one artwork is non-null for a given `isCluster`, so these checks cannot
                // fail.
                icon = if (isCluster) checkNotNull(clusterArtwork).image else checkNotNull(placeArtwork).image
                anchor = if (isCluster) {
                    checkNotNull(clusterArtwork).let { PointF(it.anchorX, it.anchorY) }
                } else {
                    checkNotNull(placeArtwork).let { PointF(it.anchorX, it.anchorY) }
                }
                captionText = if (isCluster) "" else selectedPlace?.displayMapName() ?: ""
                captionTextSize = MapDesignTypography.clusterCaption.value
                captionColor = ink.toArgb()
                captionHaloColor = cream.toArgb()
                captionRequestedWidth = 140
                setOnClickListener { _ ->
                    if (isCluster) {
                        // Each tap zooms in by 2, capped at 18. For example, zoom 15 moves to 17,
                        // while zoom 16.5 reaches the cap and selects the group's first place
                        // instead.
                        val nextZoom = (currentMap.cameraPosition.zoom + 2.0).coerceAtMost(18.0)
                        if (nextZoom >= 18.0) {
                            onPlaceSelected(representative.id)
                        } else {
                            currentMap.moveCamera(CameraUpdate.scrollAndZoomTo(group.center, nextZoom))
                        }
                    } else if (selectedPlace != null && group.places.size > 1) {
                        // Tapping a selected stacked marker cycles to the next place in the group.
                        val index = group.places.indexOfFirst { it.id == selectedPlace.id }
                        // The index wraps around. With 3 places, the selected index 2 moves to 0.
                        onPlaceSelected(group.places[(index + 1) % group.places.size].id)
                    } else {
                        onPlaceSelected(representative.id)
                    }
                    // Returning `true` marks the tap as handled by this marker.
                    true
                }
                this.map = currentMap
            }
        }
    }

    // Selecting a place always recenters on it at zoom 14, even if it sits inside a cluster.
    LaunchedEffect(naverMap, places, selectedPlaceId) {
        val currentMap = naverMap ?: return@LaunchedEffect
        val place = places.firstOrNull { it.id == selectedPlaceId } ?: return@LaunchedEffect
        currentMap.moveCamera(CameraUpdate.scrollAndZoomTo(LatLng(place.lat, place.lng), 14.0))
    }

    // `locationRequest` is a key, so asking again re-centers even when the target is unchanged. A
    // `null` target leaves the camera alone.
    LaunchedEffect(naverMap, currentLocationTarget, locationRequest) {
        val currentMap = naverMap ?: return@LaunchedEffect
        val target = currentLocationTarget ?: return@LaunchedEffect
        currentMap.moveCamera(CameraUpdate.scrollAndZoomTo(target, 15.5))
    }

    LaunchedEffect(naverMap, itineraryStops, routePath) {
        val currentMap = naverMap ?: return@LaunchedEffect
        itineraryMarkers.forEach { it.map = null }
        itineraryMarkers.clear()
        routeOverlay.map = null
        // A path needs at least two points. With fewer, the overlay stays detached.
        if (routePath.size >= 2) {
            routeOverlay.coords = routePath.map { LatLng(it.lat, it.lng) }
            // The width is converted from dp to pixels, so 4 dp at density 2.5 becomes 10 px.
            routeOverlay.width =
                (MapScreenTokens.routeWidth.value * context.resources.displayMetrics.density).roundToInt()
            // The base line is transparent, so the route shows only as the repeated pattern image
            // spaced `routeGap` apart.
            routeOverlay.color = Color.Transparent.toArgb()
            routeOverlay.outlineWidth = 0
            routeOverlay.patternImage = routePatternImage
            routeOverlay.patternInterval =
                (MapScreenTokens.routeGap.value * context.resources.displayMetrics.density).roundToInt()
            routeOverlay.map = currentMap
        }
        itineraryStops.forEachIndexed { index, stop ->
            itineraryMarkers += Marker().apply {
                position = LatLng(stop.lat, stop.lng)
                // The stop number drawn is `index + 1`, so the cache key includes the index as
                // well as the category.
                icon = itineraryMarkerImages.getOrPut(index to stop.category) {
                    itineraryMarkerImage(context, index + 1, stop.category)
                }
                anchor = PointF(0.5f, 0.5f)
                captionText = stop.displayMapName()
                captionRequestedWidth = 130
                this.map = currentMap
            }
        }
        // The camera follows the itinerary: one stop gets a fixed zoom, and several get a fitted
        // bounds with 150 px padding.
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
