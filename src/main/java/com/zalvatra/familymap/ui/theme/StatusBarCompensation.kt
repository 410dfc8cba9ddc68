package com.zalvatra.familymap.ui.theme

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.statusBars
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

// 기준 상태 표시줄 높이에서 실제 상태 표시줄 높이를 뺀 보정값. 음수가 되지 않게 한다.
@Composable
fun referenceStatusBarCompensation(): Dp =
    (SharedScreenTokens.referenceStatusBar - WindowInsets.statusBars.asPaddingValues().calculateTopPadding())
        .coerceAtLeast(FamilyMapSpacing.none)
