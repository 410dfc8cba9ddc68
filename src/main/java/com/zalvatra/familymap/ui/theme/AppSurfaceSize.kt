/*
 * Fixed dp sizes for strokes, the upload stepper, status icons, the location map, form icons,
 * assistant controls and the login button.
 */
package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.unit.dp

object AppSurfaceSize {
    val hairline = 1.dp
    /**
     * 1.5.dp sits between hairline and emphasisStroke.
     */
    val dashedOutline = 1.5.dp
    val emphasisStroke = 2.dp
    val uploadStepperItemWidth = 68.dp
    /**
     * This is 42.dp narrower than uploadStepperItemWidth, so a centred badge leaves 21.dp on each
     * side.
     */
    val uploadStepperBadge = 26.dp
    /**
     * Same 2.dp as emphasisStroke but named separately.
     */
    val uploadStepperTrack = 2.dp
    val uploadStatusIconContainer = 42.dp
    val uploadLocationMap = 168.dp
    val formFieldIcon = 18.dp
    val assistantTopBar = 76.dp
    val assistantErrorIcon = 20.dp
    val assistantMark = 58.dp
    val assistantMarkIcon = 28.dp
    val assistantSuggestion = 33.dp
    val assistantSendVisual = 40.dp
    val assistantDraftAction = 38.dp
    /**
     * Inside the 38.dp draft action, a centred icon leaves 11.dp per side.
     */
    val assistantDraftActionIcon = 16.dp
    val loginSubmitButton = 52.dp
}
