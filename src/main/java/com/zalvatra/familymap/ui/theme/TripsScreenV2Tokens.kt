/*
 * Holds fixed sizes, spacings, alphas and one color for a trips screen, grouped by area: header
 * actions, the ongoing-trip card, past-trip cards, the detail view, a mini map, a photo grid and a
 * memo. Each value is a read-only property of a singleton object, so every reader sees the same
 * numbers, and nothing here is computed or changed at runtime.
 */
package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object TripsScreenV2Tokens {
    val headerAction = 42.dp
    val headerActionIcon = 18.dp
    val headerActionShadow = 4.dp

    val ongoingCoverHeight = 150.dp
    val ongoingBadgeInset = 14.dp
    val ongoingBadgeHorizontal = 12.dp
    val ongoingBadgeVertical = 5.dp
    val ongoingBodyStart = 18.dp
    val ongoingBodyTop = 14.dp
    val ongoingBodyBottom = 16.dp
    val ongoingBodyGap = 5.dp
    val ongoingBadgeDot = 7.dp
    /**
     * A plain Float can be a const, unlike the Dp values, which are not compile-time constants in
     * Kotlin.
     */
    const val ongoingBadgeAlpha = 0.92f

    val pastCardHeight = 116.dp
    val pastCardInset = 11.dp
    val pastCardGap = 13.dp
    val pastThumbWidth = 94.dp
    val pastBodyHorizontal = 2.dp
    val pastBodyVertical = 3.dp
    val pastTitleTop = 2.dp

    val detailNavHorizontal = 20.dp
    val detailNavTop = 8.dp
    val detailNavBottom = 10.dp
    val detailHeaderIcon = 22.dp
    val detailBodyTop = 4.dp
    val detailBodyGap = 13.dp
    val detailCoverHeight = 168.dp
    val detailCoverRadius = 18.dp
    val detailTitleGap = 8.dp
    val detailTitleIcon = 17.dp
    val detailMetaGap = 8.dp
    val detailMetaInternalGap = 5.dp
    val detailMetaIcon = 12.dp
    val detailMetaHorizontal = 11.dp
    val detailMetaVertical = 5.dp
    val detailMetaRadius = 13.dp

    val miniMapHeight = 92.dp
    val miniMapRadius = 16.dp
    val miniMapPin = 26.dp
    /**
     * A fractional dp such as 2.5 is valid because Dp wraps a Float.
     */
    val miniMapPinBorder = 2.5.dp
    val miniMapRouteWidth = 2.5.dp
    val miniMapRouteDash = 2.dp
    val miniMapRouteGap = 9.dp
    val miniMapCameraPadding = 32.dp
    const val miniMapMarkerAnchor = 0.5f
    /**
     * This is a Double, while the other const values here are Floats.
     */
    const val miniMapSinglePlaceZoom = 13.0
    const val miniMapLandAlpha = 0.78f
    const val miniMapCreamOverlayAlpha = 0.18f
    val miniMapWater = Color(0xFFA9CFC8)

    val photoHeaderHorizontal = 2.dp
    val photoHeaderIcon = 13.dp
    /**
     * In sp, so it scales with the user's font-size setting, unlike the dp sizes.
     */
    val photoHeaderTitle = 14.5.sp
    val photoGridGap = 6.dp

    const val coverOverlayAlpha = 0.5f
    val memoHorizontal = 16.dp
    val memoVertical = 14.dp
    val memoRadius = 16.dp
    val contentGap = 13.dp
}
