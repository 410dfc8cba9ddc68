package com.zalvatra.familymap.ui.theme

import androidx.compose.ui.unit.dp

object AppSurfaceSize {
    val Hairline = 1.dp
    /**
     * 1.5.dp sits between Hairline and EmphasisStroke.
     */
    val DashedOutline = 1.5.dp
    val EmphasisStroke = 2.dp
    val UploadStepperItemWidth = 68.dp
    val UploadStepperBadge = 26.dp
    /**
     * Same 2.dp as EmphasisStroke but named separately.
     */
    val UploadStepperTrack = 2.dp
    val UploadStatusIconContainer = 42.dp
    val UploadLocationMap = 168.dp
    val FormFieldIcon = 18.dp
    val AssistantTopBar = 76.dp
    val AssistantErrorIcon = 20.dp
    val AssistantMark = 58.dp
    val AssistantMarkIcon = 28.dp
    val AssistantSuggestion = 33.dp
    val AssistantSendVisual = 40.dp
    val AssistantDraftAction = 38.dp
    val AssistantDraftActionIcon = 16.dp
    val LoginSubmitButton = 52.dp
}
