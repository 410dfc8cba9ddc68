package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.unit.sp

/**
 * These repeat the tracking passed to sans() in appTypography, so keep both in step.
 */
object FamilyMapTracking {
    val PageTitle = (-0.5).sp
    val SheetTitle = (-0.4).sp
    val CardTitle = (-0.3).sp
}
