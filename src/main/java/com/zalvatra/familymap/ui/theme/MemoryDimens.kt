/*
 * Gathers shared spacing, icon size and status colour tokens into one object.
 */
package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.unit.dp
import com.zalvatra.familymap.ui.theme.success as successColor

/** 공통 간격, 아이콘 크기와 상태 색 토큰. */
object MemoryDimens {
    val spaceMd = FamilyMapSpacing.md
    val iconCommand = 16.dp
    /**
     * The import alias lets this property reuse the top-level colour name without referring to
     * itself.
     */
    val success = successColor
    val successText = bark
    val error = terracotta
    val errorText = bark
}
