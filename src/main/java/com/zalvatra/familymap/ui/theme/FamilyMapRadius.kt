package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.unit.dp

object FamilyMapRadius {
    /**
     * The plain Thumbnail radius is larger than ThumbnailLarge (14 vs 13).
     */
    val Thumbnail = 14.dp
    val ThumbnailSmall = 11.dp
    val ThumbnailMedium = 12.dp
    val ThumbnailLarge = 13.dp
    val Chip = 17.dp
    val Card = 22.dp
    val MediumCard = 20.dp
    val SmallCard = 18.dp
    val Search = 24.dp
    val SmallButton = 21.dp
    val Button = 27.dp
    val Sheet = 28.dp
    val NumberBadge = 10.dp
    val BubbleTail = 6.dp
}
