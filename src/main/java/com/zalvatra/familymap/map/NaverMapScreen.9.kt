package com.zalvatra.familymap.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.toArgb
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.zalvatra.familymap.R
import com.zalvatra.familymap.ui.theme.MapDesignSpacing
import com.zalvatra.familymap.ui.theme.MapScreenTokens
import com.zalvatra.familymap.ui.theme.categoryColor
import com.zalvatra.familymap.ui.theme.paper
import com.zalvatra.familymap.ui.theme.terracotta
import com.naver.maps.map.MapView
import com.naver.maps.map.NaverMap
import com.naver.maps.map.overlay.Overlay
import com.naver.maps.map.overlay.OverlayImage
import com.naver.maps.map.overlay.PathOverlay
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast

private fun currentNaverMap(state: MutableState<NaverMap?>): NaverMap? = state.value

private fun currentLoadListener(state: MutableState<NaverMap.OnLoadListener?>): NaverMap.OnLoadListener? = state.value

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
    hostLifecycle.addObserver(observer)
    if (hostLifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) mapView.onStart()
    if (hostLifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) mapView.onResume()
    return onDispose {
        // The observer is removed first so no lifecycle event reaches the MapView during or after
        // teardown.
        hostLifecycle.removeObserver(observer)
        // The MapView is pause-stopped before destroy, mirroring the normal lifecycle order.
        mapView.onPause()
        mapView.onStop()
        // Overlay detachment is wrapped so that a throw here cannot skip mapView.onDestroy()
        // below.
        runCatching {
            // currentMap stays null if getMapAsync never delivered a map; then there is nothing to
            // detach.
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
        // Only a throw from the getMapAsync call itself is reported through onMapFailed.
        runCatching {
            mapView.getMapAsync { map ->
                val density = context.resources.displayMetrics.density
                map.setNightModeEnabled(false)
                map.setLightness(0.06f)
            // The dp to px conversion also applies to the top and bottom below, e.g. 16 dp at
            // density 2.625 gives 42 px; left and right share the same inset.
            val searchSafePadding = (MapScreenTokens.searchHorizontal.value * density).roundToInt()
                map.setContentPadding(
                    searchSafePadding,
                    (MapDesignSpacing.mapContentTop.value * density).roundToInt(),
                    searchSafePadding,
                    (MapDesignSpacing.mapContentBottom.value * density).roundToInt(),
                )
                // The callback is read from its State on each click, so a replaced lambda takes
                // effect without re-registering.
                map.setOnMapClickListener { _, _ -> onMapClickAction(onMapClick)() }
                // Each idle camera bumps the counter so observers can react to the settled viewport.
                map.addOnCameraIdleListener {
                    cameraIdleCount.setCameraIdleCount(currentCameraIdleCount(cameraIdleCount) + 1)
                }
                currentMap.setNaverMap(map)
                // If the map is already loaded, onLoaded runs at once; otherwise a one-shot
                // listener waits for the load.
                if (map.isLoaded) {
                    onLoadedAction(onLoaded)()
                } else {
                    val listener =
                        NaverMap.OnLoadListener {
                            // The listener removes itself and clears the stored reference, so
                            // onLoaded fires only once and dispose has no listener left to remove.
                            currentLoadListener(loadListener)?.let(map::removeOnLoadListener)
                            loadListener.setLoadListener(null)
                            onLoadedAction(onLoaded)()
                        }
                    // The listener is stored before it is added, so a dispose that comes before
                    // loading can still remove it.
                    loadListener.setLoadListener(listener)
                    map.addOnLoadListener(listener)
                }
            }
        }.onFailure {
            onFailureAction(onMapFailed)()
        }
        return mapView
    }

// A single rounded dash in the route colour.
private fun dashedRoutePatternImage(context: Context): OverlayImage {
    val density = context.resources.displayMetrics.density
    // createBitmap rejects zero sizes, so tiny dp values at low density are clamped to 1 px. Width
    // is the dash length, and height is the line width.
    val dash = (MapScreenTokens.routeDash.value * density).roundToInt().coerceAtLeast(1)
    val dashWidth = (MapScreenTokens.routeWidth.value * density).roundToInt().coerceAtLeast(1)
    val bitmap = Bitmap.createBitmap(dash, dashWidth, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val bounds = RectF(0f, 0f, dash.toFloat(), dashWidth.toFloat())
    // A corner radius of half the height makes both dash ends semicircular.
    val corner = dashWidth / 2f
    val paint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = terracotta.toArgb()
        }
    canvas.drawRoundRect(bounds, corner, corner, paint)
    return OverlayImage.fromBitmap(bitmap)
}

private fun itineraryMarkerImage(
    context: Context,
    dayNumber: Int,
    category: String,
): OverlayImage {
    val density = context.resources.displayMetrics.density
    // 38 dp square, e.g. 114 px at density 3.
    val size = (38f * density).toInt()
    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    // The 2 dp inset keeps the 2.5 dp stroke inside the bitmap. At density 3 the radius is 51 and
    // the outer edge of the stroke is 54.75, which is less than the centre of 57.
    val radius = size / 2f - 2f * density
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
            strokeWidth = 2.5f * density
            color = paper.toArgb()
        }
    canvas.drawCircle(center, center, radius, stroke)
    val textPaint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = paper.toArgb()
            textSize = 14f * density
            textAlign = Paint.Align.CENTER
            // Falls back to bold sans-serif when the font resource cannot be loaded.
            typeface = android.graphics.Typeface.create(ResourcesCompat.getFont(context, R.font.pretendard) ?: android.graphics.Typeface.SANS_SERIF, android.graphics.Typeface.BOLD)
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

private fun MutableState<com.naver.maps.geometry.LatLng?>.setSelectedLatLng(value: com.naver.maps.geometry.LatLng?) {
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

private fun onLoadedAction(state: State<() -> Unit>): () -> Unit = state.value

private fun onFailureAction(state: State<() -> Unit>): () -> Unit = state.value

private fun onMapClickAction(state: State<() -> Unit>): () -> Unit = state.value

private fun MutableState<NaverMap?>.setNaverMap(value: NaverMap?) {
    this.value = value
}

private fun MutableState<NaverMap.OnLoadListener?>.setLoadListener(value: NaverMap.OnLoadListener?) {
    this.value = value
}

private fun MutableIntState.setCameraIdleCount(value: Int) {
    intValue = value
}
