package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object UploadScreenV2Tokens {
    val SheetHorizontal = 20.dp
    val SheetTop = 10.dp
    val SheetBottom = 28.dp
    val HandleMarginBottom = 16.dp
    val TitleMarginBottom = 16.dp

    val PhotoBadgeInset = 6.dp
    val PhotoBadge = 20.dp
    val PhotoBadgeBorder = 2.dp
    val CloseIcon = 20.dp
    val AddIcon = 18.dp
    /**
     * Text sizes use sp, so they follow the user's font scale.
     */
    val AddLabel = 10.5.sp

    val GpsMarginTop = 14.dp
    val GpsHorizontal = 14.dp
    val GpsVertical = 12.dp
    val GpsGap = 10.dp
    val GpsRadius = 16.dp
    val GpsIcon = 34.dp
    val GpsGlyph = 16.dp
    val GpsTitle = 11.5.sp
    val GpsDetail = 14.5.sp
    val GpsLineGap = 1.dp

    val SectionTop = 16.dp
    val CategoryTop = 8.dp
    val CategoryGap = 7.dp
    val CategoryHeight = 34.dp
    val CategoryHorizontal = 13.dp
    /**
     * The selected category gets 1dp more side padding than unselected ones (14 vs 13).
     */
    val CategorySelectedHorizontal = 14.dp
    val CategoryDot = 7.dp
    val CategoryLabel = 12.5.sp
    val RatingStar = 26.dp
    val RatingGap = 4.dp

    val MemoTop = 14.dp
    val MemoHorizontal = 15.dp
    val MemoVertical = 13.dp
    val MemoMinHeight = 60.dp

    val CtaTop = 16.dp
    /**
     * These two values are independent and sit 196 - 132 = 64dp apart, so changing one does not
     * move the other.
     */
    val AiValidationBottom = 132.dp
    val AiValidationContentBottom = 196.dp

    const val ScrimAlpha = 0.45f
}
