package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.unit.dp

object AppSurfaceSpacing {
    val MicroInset = 5.dp
    val FieldVerticalInset = 7.dp
    val ChipHorizontalInset = 13.dp
    val CompactInset = 14.dp
    val MessageHorizontalInset = 15.dp
    val AssistantViewportInset = 18.dp
    val DenseCardInset = 22.dp
    val ExtendedInset = 28.dp
    /**
     * 132.dp, far beyond the other insets, which top out at 28.dp.
     */
    val UploadReviewBottomInset = 132.dp
}
