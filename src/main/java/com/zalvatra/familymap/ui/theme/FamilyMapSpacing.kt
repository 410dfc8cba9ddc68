package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.unit.dp

object FamilyMapSpacing {
    val none = 0.dp
    val xxs = 4.dp
    val xs = 6.dp
    val sm = 8.dp
    val md = 12.dp
    val lg = 16.dp
    val xl = 20.dp
    val xxl = 24.dp
    val xxxl = 32.dp

    val screen = lg
    val header = xxl
    val card = xl
    val cardCompact = md
    val pageTitleTop = 10.dp
    val pageTitleBottom = 14.dp
    val cardGap = 13.dp
    val gridGap = 7.dp
    val chipGap = sm
    /**
     * Chains through chipGap to sm, so editing sm also shifts chip and upload grid gaps.
     */
    val uploadGridGap = chipGap
}
