package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.unit.dp

internal object SharedScreenTokens {
    val ReferenceWidth = 390.dp
    val ReferenceHeight = 800.dp
    val ReferenceStatusBar = 40.dp

    val DotGrid = 14.dp
    val DotRadius = 1.dp

    val HeaderTop = 10.dp
    val HeaderBottom = 14.dp
    val HeaderAction = 42.dp
    /**
     * This is half of HeaderAction's 42dp, so it fully rounds a 42dp action.
     */
    val HeaderActionRadius = 21.dp
    val HeaderActionIcon = 18.dp
    val PageTitleGap = 3.dp

    val AiPillHorizontalInset = 16.dp
    val AiPillIconStartInset = 12.dp
    val AiPillGap = 8.dp
    val AiPillRadius = 24.dp
    val AiPillIcon = 20.dp

    val BottomIcon = 22.dp
    val BottomIconLabelGap = 3.dp
    val BottomFabLift = 28.dp
    val BottomFabIcon = 24.dp

    val FloatingContentBottom = 72.dp
    /**
     * Detail screens reserve 92dp more bottom space than FloatingContentBottom (164 − 72).
     */
    val DetailFloatingContentBottom = 164.dp
}
