package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.unit.dp

object TripsDesignTokens {
    /**
     * Values are kept in ascending order.
     */
    val HairlineInset = 3.dp
    val TitleTopInset = 5.dp
    val ReviewTopInset = 7.dp
    val PlaceRowVerticalInset = 9.dp
    val SectionBottomInset = 10.dp
    val PlaceContentInset = 13.dp
    val PhotoRadius = 14.dp
    val PlaceIcon = 19.dp
    /**
     * This is 40dp, not SharedScreenTokens.HeaderAction's 42dp.
     */
    val HeaderActionSize = 40.dp
    val HeaderActionIcon = 18.dp
    val DetailInset = 22.dp
    val SectionTopInset = 28.dp
    val PhotoSize = 132.dp
    val CompactCardHeight = 172.dp
    val HeroHeight = 240.dp
}
