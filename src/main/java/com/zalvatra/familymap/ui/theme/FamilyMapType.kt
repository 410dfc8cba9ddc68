/*
 * Collects the app's text sizes and line heights as named sp constants in one object, so screens
 * share one scale and a size change here reaches every text that reads it.
 */
package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * Being sp, every value grows with the user's font-scale setting as well as with screen density.
 */
object FamilyMapType {
    val pageTitle: TextUnit = 27.sp
    val screenHeader: TextUnit = 16.sp
    val sectionSmall: TextUnit = 14.sp
    val section: TextUnit = 15.sp
    val sectionLarge: TextUnit = 15.5.sp
    val cardTitle: TextUnit = 16.sp
    val cardTitleMedium: TextUnit = 16.5.sp
    val cardTitleLarge: TextUnit = 19.sp
    val detailTitle: TextUnit = 20.sp
    val sheetTitle: TextUnit = 21.sp
    val body: TextUnit = 13.sp
    val bodyLarge: TextUnit = 14.sp
    val aiButton: TextUnit = 13.5.sp
    val meta: TextUnit = 12.sp
    val metaLarge: TextUnit = 12.5.sp
    val caption: TextUnit = 11.5.sp
    val tab: TextUnit = 10.5.sp
    val metric: TextUnit = 26.sp
    /**
     * Line heights are font size times a ratio: 27 × 1.15 = 31.05 for pageTitle, 13 × 1.55 = 20.15
     * for body, 14 × 1.55 = 21.7 for bodyLarge.
     */
    val pageTitleLine: TextUnit = 31.05.sp
    val bodyLine: TextUnit = 20.15.sp
    val bodyLargeLine: TextUnit = 21.7.sp
}
