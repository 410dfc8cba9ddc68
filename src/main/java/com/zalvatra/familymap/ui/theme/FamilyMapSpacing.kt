package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.unit.dp

object FamilyMapSpacing {
    val None = 0.dp
    val Xxs = 4.dp
    val Xs = 6.dp
    val Sm = 8.dp
    val Md = 12.dp
    val Lg = 16.dp
    val Xl = 20.dp
    val Xxl = 24.dp
    val Xxxl = 32.dp

    val Screen = Lg
    val Header = Xxl
    val Card = Xl
    val CardCompact = Md
    val PageTitleTop = 10.dp
    val PageTitleBottom = 14.dp
    val CardGap = 13.dp
    val GridGap = 7.dp
    val ChipGap = Sm
    /**
     * Chains through ChipGap to Sm, so editing Sm also shifts chip and upload grid gaps.
     */
    val UploadGridGap = ChipGap
}
