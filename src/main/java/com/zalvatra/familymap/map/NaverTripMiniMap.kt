/*
 * Draws a small, non-interactive Naver map preview of a trip's places in Compose. It shows one
 * terracotta pin per place, a dashed route joining the places in list order, and a cream wash over
 * the whole map. The composable keeps a single MapView, passes lifecycle start, resume, pause and
 * stop to it, and detaches overlays and destroys the view on dispose. The NaverMap is delivered
 * asynchronously from the AndroidView factory and stored in state. Storing it restarts the effect
 * that rebuilds the overlays and moves the camera. Two private helpers draw the pin and dash
 * bitmaps at the screen density.
 */
package com.zalvatra.familymap.map

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.os.Bundle
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.zalvatra.familymap.ui.model.UiPlace
import com.zalvatra.familymap.ui.theme.MapVisualTreatment
import com.zalvatra.familymap.ui.theme.cream
import com.zalvatra.familymap.ui.theme.paper
import com.zalvatra.familymap.ui.theme.parchment
import com.zalvatra.familymap.ui.theme.terracotta
import com.zalvatra.familymap.ui.theme.TripsScreenV2Tokens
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
fun NaverTripMiniMap(
    places: List<UiPlace>,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // The view is created once and kept across recompositions, and onCreate receives an empty
    // Bundle, so no saved map state is restored. If construction throws, the result is null and
    // the fallback below is used.
    val mapView = remember {
        runCatching {
            MapView(context).apply { onCreate(Bundle()) }
        }.getOrNull()
    }
    // Map view could not be created: show a plain background instead.
    if (mapView == null) {
        Box(modifier = modifier.background(parchment))
        return
    }
    // This stays null until getMapAsync calls back. Setting it causes a recomposition, and the
    // LaunchedEffect below then runs with a non-null map.
    val naverMapState = remember { mutableStateOf<NaverMap?>(null) }
    // Markers are tracked here so that each rebuild and the dispose step can detach them from the
    // map.
    val markers = remember { mutableListOf<Marker>() }
    // A single path overlay is reused for every rebuild; it is only detached and re-attached,
    // never recreated.
    val routeOverlay = remember { PathOverlay() }
    val markerImage = remember { miniMapMarkerImage(context.resources.displayMetrics.density) }
    val routePattern = remember { miniMapRoutePattern(context.resources.displayMetrics.density) }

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
        // Adding the observer replays the events up to the current state, so a mini map composed
        // while the screen is already resumed still gets onStart and onResume once each.
        lifecycle.addObserver(observer)
        // The observer is removed before onDestroy, so no later lifecycle event reaches a
        // destroyed view. Overlays are detached before the view goes away.
        onDispose {
            lifecycle.removeObserver(observer)
            markers.forEach { it.map = null }
            routeOverlay.map = null
            mapView.onDestroy()
        }
    }

    Box(
        modifier = modifier.background(parchment),
        contentAlignment = Alignment.TopStart,
    ) {
        // The factory returns the remembered view. Every control and gesture is turned off, so the
        // map acts as a static picture.
        AndroidView(
            factory = {
                mapView.getMapAsync { map ->
                    map.isNightModeEnabled = false
                    map.lightness = MapVisualTreatment.naverMapLightness
                    map.uiSettings.apply {
                        isZoomControlEnabled = false
                        isLocationButtonEnabled = false
                        isScaleBarEnabled = false
                        isCompassEnabled = false
                        isIndoorLevelPickerEnabled = false
                        isScrollGesturesEnabled = false
                        isZoomGesturesEnabled = false
                        isTiltGesturesEnabled = false
                        isRotateGesturesEnabled = false
                    }
                    naverMapState.value = map
                }
                mapView
            },
            modifier = Modifier.fillMaxSize(),
        )
        // This box is composed after the map, so its translucent cream layer sits over the tiles,
        // pins and route.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(cream.copy(alpha = TripsScreenV2Tokens.miniMapCreamOverlayAlpha)),
        )
    }

    val map = naverMapState.value

    // The effect restarts when the map arrives or when places stops being equal to its previous
    // value. Each run clears the earlier markers and route first, so overlays never pile up.
    LaunchedEffect(map, places) {
        map ?: return@LaunchedEffect
        markers.forEach { it.map = null }
        markers.clear()
        routeOverlay.map = null
        places.forEach { place ->
            val marker = Marker().apply {
                position = LatLng(place.lat, place.lng)
                icon = markerImage
                anchor = PointF(TripsScreenV2Tokens.miniMapMarkerAnchor, TripsScreenV2Tokens.miniMapMarkerAnchor)
                setMap(map)
            }
            markers += marker
        }
        // A single place has no segment to draw. With fewer than two places the route stays
        // detached from the clear above.
        if (places.size >= 2) {
            // The route line itself is transparent; only the dash pattern is drawn.
            routeOverlay.apply {
                coords = places.map { LatLng(it.lat, it.lng) }
                color = Color.Transparent.toArgb()
                outlineWidth = 0
                patternImage = routePattern
                // The gap is given in pixels. For example, an 8 dp gap at density 2.75 gives 22
                // px.
                patternInterval =
                    (TripsScreenV2Tokens.miniMapRouteGap.value * context.resources.displayMetrics.density).roundToInt()
                setMap(map)
            }
        }
        when {
            // With no places the camera is left where it was.
            places.isEmpty() -> Unit
            places.size == 1 -> {
                map.moveCamera(
                    CameraUpdate.scrollAndZoomTo(LatLng(places.first().lat, places.first().lng), TripsScreenV2Tokens.miniMapSinglePlaceZoom),
                )
            }
            else -> {
                // The bounds cover every place. The fitBounds padding is in pixels, so 16 dp at
                // density 3 gives 48 px.
                val bounds = LatLngBounds.Builder().apply {
                    places.forEach { place -> include(LatLng(place.lat, place.lng)) }
                }.build()
                map.moveCamera(
                    CameraUpdate.fitBounds(
                        bounds,
                        (TripsScreenV2Tokens.miniMapCameraPadding.value * context.resources.displayMetrics.density)
                            .roundToInt(),
                    ),
                )
            }
        }
    }
}

/**
 * The pin is a filled circle with a stroke ring of the same radius drawn on top. The radius is
 * inset by half the stroke so the ring stays inside the square bitmap. For example, a 12 dp pin
 * with a 1.5 dp border at density 2 gives 24 px, a 3 px stroke and a radius of 10.5, and the outer
 * stroke edge lands exactly at 12. The stroke is at least 1 px.
 */
private fun miniMapMarkerImage(density: Float): OverlayImage {
    val size = (TripsScreenV2Tokens.miniMapPin.value * density).roundToInt()
    val strokePx = (TripsScreenV2Tokens.miniMapPinBorder.value * density).coerceAtLeast(1f)
    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val cx = size / 2f
    val cy = size / 2f
    val radius = size / 2f - strokePx / 2f
    canvas.drawCircle(
        cx,
        cy,
        radius,
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = terracotta.toArgb()
        },
    )
    canvas.drawCircle(
        cx,
        cy,
        radius,
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = strokePx
            color = paper.toArgb()
        },
    )
    return OverlayImage.fromBitmap(bitmap)
}

/**
 * The bitmap's width is the dash length and its height is the line width, both at least 1 px. A
 * corner radius of half the height rounds the ends. For example, a 6 dp dash that is 2 dp wide at
 * density 3 gives an 18×6 bitmap with a 3 px radius.
 */
private fun miniMapRoutePattern(density: Float): OverlayImage {
    val dashPx = (TripsScreenV2Tokens.miniMapRouteDash.value * density).roundToInt()
    val widthPx = (TripsScreenV2Tokens.miniMapRouteWidth.value * density).roundToInt()
    val bitmap = Bitmap.createBitmap(
        dashPx.coerceAtLeast(1),
        widthPx.coerceAtLeast(1),
        Bitmap.Config.ARGB_8888,
    )
    val canvas = Canvas(bitmap)
    val rect = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
    canvas.drawRoundRect(
        rect,
        bitmap.height / 2f,
        bitmap.height / 2f,
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = terracotta.toArgb()
        },
    )
    return OverlayImage.fromBitmap(bitmap)
}
