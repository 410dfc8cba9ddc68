/*
 * Groups places into one marker, keyed by their ids joined with "|" and centered at their mean
 * coordinates.
 */
package com.zalvatra.familymap.map

import com.zalvatra.familymap.ui.model.UiPlace
import com.naver.maps.geometry.LatLng

internal data class MarkerGroup(
    val places: List<UiPlace>
) {
    val id: String = places.joinToString("|") { it.id }
    val center: LatLng = LatLng(
        places.map { it.lat }.average(),
        places.map { it.lng }.average()
    )
}
