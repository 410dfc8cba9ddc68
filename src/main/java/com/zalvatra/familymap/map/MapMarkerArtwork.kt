/*
 * Holds a map marker image and its anchor point for placement.
 */
package com.zalvatra.familymap.map

import com.naver.maps.map.overlay.OverlayImage

internal data class MapMarkerArtwork(
    val image: OverlayImage,
    val anchorX: Float,
    val anchorY: Float,
)
