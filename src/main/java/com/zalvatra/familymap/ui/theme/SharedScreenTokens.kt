package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.unit.dp

internal object SharedScreenTokens {
    val referenceWidth = 390.dp
    val referenceHeight = 800.dp
    val referenceStatusBar = 40.dp

    val dotGrid = 14.dp
    val dotRadius = 1.dp

    val headerTop = 10.dp
    val headerBottom = 14.dp
    val headerAction = 42.dp
    /**
     * This is half of headerAction's 42dp, so it fully rounds a 42dp action.
     */
    val headerActionRadius = 21.dp
    val headerActionIcon = 18.dp
    val pageTitleGap = 3.dp

    val aiPillHorizontalInset = 16.dp
    val aiPillIconStartInset = 12.dp
    val aiPillGap = 8.dp
    val aiPillRadius = 24.dp
    val aiPillIcon = 20.dp

    val bottomIcon = 22.dp
    val bottomIconLabelGap = 3.dp
    val bottomFabLift = 28.dp
    val bottomFabIcon = 24.dp

    val floatingContentBottom = 72.dp
    /**
     * Detail screens reserve 92dp more bottom space than floatingContentBottom (164 − 72).
     */
    val detailFloatingContentBottom = 164.dp
}
