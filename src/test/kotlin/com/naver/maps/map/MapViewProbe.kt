/*
 * Provides test helpers that search the view tree depth-first for the first map view, list the
 * markers and path overlays on its map, and tap a marker. The tap sends a down touch and then an
 * up touch at the marker's projected screen point.
 */
package com.naver.maps.map

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.naver.maps.map.overlay.Marker
import com.naver.maps.map.overlay.PathOverlay

/** Test probe: finds the stand-in MapView, reads what it draws and taps on it like a finger. */
fun View.findMapView(): MapView? = when (this) {
    is MapView -> this
    is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findMapView() }
    else -> null
}

fun MapView.shownMarkers(): List<Marker> = map.overlays.filterIsInstance<Marker>()

fun MapView.shownPaths(): List<PathOverlay> = map.overlays.filterIsInstance<PathOverlay>()

fun MapView.tap(marker: Marker) {
    val point = map.projection.toScreenLocation(marker.position)
    for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
        // Both events carry time zero and the same point, so the pair reads as an instant tap on
        // the marker's position.
        dispatchTouchEvent(MotionEvent.obtain(0L, 0L, action, point.x, point.y, 0))
    }
}
