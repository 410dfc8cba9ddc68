/*
 * Holds fixed dp and sp sizes for an upload sheet: sheet padding, photo badge, GPS row, category
 * chips, rating stars, memo field, call-to-action spacing and an AI validation area, plus one
 * scrim alpha. All are read-only values on a singleton object, with no logic.
 */
package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object UploadScreenV2Tokens {
    val sheetHorizontal = 20.dp
    val sheetTop = 10.dp
    val sheetBottom = 28.dp
    val handleMarginBottom = 16.dp
    val titleMarginBottom = 16.dp

    val photoBadgeInset = 6.dp
    val photoBadge = 20.dp
    val photoBadgeBorder = 2.dp
    val closeIcon = 20.dp
    val addIcon = 18.dp
    val addLabel = 10.5.sp

    val gpsMarginTop = 14.dp
    val gpsHorizontal = 14.dp
    val gpsVertical = 12.dp
    val gpsGap = 10.dp
    val gpsRadius = 16.dp
    val gpsIcon = 34.dp
    val gpsGlyph = 16.dp
    val gpsTitle = 11.5.sp
    val gpsDetail = 14.5.sp
    val gpsLineGap = 1.dp

    val sectionTop = 16.dp
    val categoryTop = 8.dp
    val categoryGap = 7.dp
    val categoryHeight = 34.dp
    val categoryHorizontal = 13.dp
    /**
     * Kept apart from categoryHorizontal so a selected chip uses 14 dp of padding instead of 13
     * dp.
     */
    val categorySelectedHorizontal = 14.dp
    val categoryDot = 7.dp
    val categoryLabel = 12.5.sp
    val ratingStar = 26.dp
    val ratingGap = 4.dp

    val memoTop = 14.dp
    val memoHorizontal = 15.dp
    val memoVertical = 13.dp
    val memoMinHeight = 60.dp

    val ctaTop = 16.dp
    val aiValidationBottom = 132.dp
    val aiValidationContentBottom = 196.dp

    /**
     * A Float, so unlike the dp and sp values it can be a compile-time const.
     */
    const val scrimAlpha = 0.45f
}
