package com.zalvatra.familymap.map

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

import com.naver.maps.map.MapView
import com.naver.maps.map.NaverMap
import com.naver.maps.map.overlay.Marker
import com.naver.maps.map.overlay.PathOverlay

internal class NaverMapViewDisposer(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver,
    private val markers: MutableMap<String, Marker>,
    private val itineraryMarkers: MutableList<Marker>,
    private val routeOverlay: PathOverlay,
    private val mapView: MapView,
    private val naverMapState: MutableState<NaverMap?>,
    private val mapLoadListenerState: MutableState<NaverMap.OnLoadListener?>
) : DisposableEffectResult {
    /**
     * The observer goes first so no lifecycle event reaches the view once teardown starts.
     * Overlays and the load listener are released while the view is still alive.
     */
    override fun dispose() {
        lifecycle.removeObserver(observer)
        markers.values.forEach { it.map = null }
        itineraryMarkers.forEach { it.map = null }
        routeOverlay.map = null
        naverMapState.value?.let { map ->
            mapLoadListenerState.value?.let(map::removeOnLoadListener)
        }
        // This call comes last because everything above it still touches the live map.
        mapView.onDestroy()
    }
}
