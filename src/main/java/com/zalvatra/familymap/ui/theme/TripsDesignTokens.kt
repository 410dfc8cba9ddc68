/*
 * Collects public dp constants in one object, with no logic: insets, photo and icon sizes, the
 * header action size, and card and hero heights for trip screens.
 */
package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.unit.dp

object TripsDesignTokens {
    val hairlineInset = 3.dp
    val titleTopInset = 5.dp
    val reviewTopInset = 7.dp
    val placeRowVerticalInset = 9.dp
    val sectionBottomInset = 10.dp
    val placeContentInset = 13.dp
    val photoRadius = 14.dp
    val placeIcon = 19.dp
    /**
     * This is 40dp, not SharedScreenTokens.headerAction's 42dp.
     */
    val headerActionSize = 40.dp
    val headerActionIcon = 18.dp
    val detailInset = 22.dp
    val sectionTopInset = 28.dp
    val photoSize = 132.dp
    val compactCardHeight = 172.dp
    val heroHeight = 240.dp
}
