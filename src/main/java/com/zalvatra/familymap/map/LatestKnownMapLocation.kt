/*
 * Result of reading the last known location: a coordinate, location services turned off, or no
 * location available.
 */
package com.zalvatra.familymap.map

import com.naver.maps.geometry.LatLng

internal sealed interface LatestKnownMapLocation {
    data class Available(val coordinate: LatLng) : LatestKnownMapLocation
    data object ServicesDisabled : LatestKnownMapLocation
    data object Unavailable : LatestKnownMapLocation
}
