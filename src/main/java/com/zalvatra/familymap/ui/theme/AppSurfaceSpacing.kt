/*
 * Fixed dp insets rising from 5.dp to 28.dp, plus a larger 132.dp bottom inset for upload review.
 */
package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.unit.dp

object AppSurfaceSpacing {
    val microInset = 5.dp
    val fieldVerticalInset = 7.dp
    val chipHorizontalInset = 13.dp
    val compactInset = 14.dp
    val messageHorizontalInset = 15.dp
    val assistantViewportInset = 18.dp
    val denseCardInset = 22.dp
    val extendedInset = 28.dp
    val uploadReviewBottomInset = 132.dp
}
