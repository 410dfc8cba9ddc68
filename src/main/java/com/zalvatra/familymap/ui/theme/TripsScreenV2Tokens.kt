package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Sizes are Dp and TextUnit values, which Kotlin cannot mark const, so only the Float and Double
 * values are const val.
 */
object TripsScreenV2Tokens {
    val HeaderAction = 42.dp
    val HeaderActionIcon = 18.dp
    val HeaderActionShadow = 4.dp

    val OngoingCoverHeight = 150.dp
    val OngoingBadgeInset = 14.dp
    val OngoingBadgeHorizontal = 12.dp
    val OngoingBadgeVertical = 5.dp
    val OngoingBodyStart = 18.dp
    val OngoingBodyTop = 14.dp
    val OngoingBodyBottom = 16.dp
    val OngoingBodyGap = 5.dp
    val OngoingBadgeDot = 7.dp
    const val OngoingBadgeAlpha = 0.92f

    val PastCardHeight = 116.dp
    val PastCardInset = 11.dp
    val PastCardGap = 13.dp
    val PastThumbWidth = 94.dp
    val PastBodyHorizontal = 2.dp
    val PastBodyVertical = 3.dp
    val PastTitleTop = 2.dp

    val DetailNavHorizontal = 20.dp
    val DetailNavTop = 8.dp
    val DetailNavBottom = 10.dp
    val DetailHeaderIcon = 22.dp
    val DetailBodyTop = 4.dp
    val DetailBodyGap = 13.dp
    val DetailCoverHeight = 168.dp
    val DetailCoverRadius = 18.dp
    val DetailTitleGap = 8.dp
    val DetailTitleIcon = 17.dp
    val DetailMetaGap = 8.dp
    val DetailMetaInternalGap = 5.dp
    val DetailMetaIcon = 12.dp
    val DetailMetaHorizontal = 11.dp
    val DetailMetaVertical = 5.dp
    val DetailMetaRadius = 13.dp

    val MiniMapHeight = 92.dp
    val MiniMapRadius = 16.dp
    val MiniMapPin = 26.dp
    val MiniMapPinBorder = 2.5.dp
    val MiniMapRouteWidth = 2.5.dp
    /**
     * One dash and one gap repeat every 2 + 9 = 11dp along the route.
     */
    val MiniMapRouteDash = 2.dp
    val MiniMapRouteGap = 9.dp
    val MiniMapCameraPadding = 32.dp
    const val MiniMapMarkerAnchor = 0.5f
    const val MiniMapSinglePlaceZoom = 13.0
    /**
     * Alpha ranges from 0 to 1, so 0.78 leaves the land partly see-through.
     */
    const val MiniMapLandAlpha = 0.78f
    const val MiniMapCreamOverlayAlpha = 0.18f
    /**
     * The leading 0xFF of this ARGB value makes the water fully opaque.
     */
    val MiniMapWater = Color(0xFFA9CFC8)

    val PhotoHeaderHorizontal = 2.dp
    val PhotoHeaderIcon = 13.dp
    val PhotoHeaderTitle = 14.5.sp
    val PhotoGridGap = 6.dp

    const val CoverOverlayAlpha = 0.5f
    val MemoHorizontal = 16.dp
    val MemoVertical = 14.dp
    val MemoRadius = 16.dp
    val ContentGap = 13.dp
}
