/*
 * Fills the upload bottom sheet: a box sized to a fraction of the available height shows the
 * upload screen in sheet mode and, when allowed, overlays an assistant pill in its bottom-end
 * corner. Closing the screen and tapping the pill both set the shared visibility flag to false,
 * which the caller uses to hide the sheet; the pill then also runs the assistant action.
 */
package com.zalvatra.familymap.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.zalvatra.familymap.data.upload.UploadStage
import com.zalvatra.familymap.ui.components.AiAssistantPill
import com.zalvatra.familymap.ui.model.AppUiState
import com.zalvatra.familymap.ui.screens.UploadScreen
import com.zalvatra.familymap.ui.screens.UploadScreenActions
import com.zalvatra.familymap.ui.theme.FamilyMapLayout
import com.zalvatra.familymap.ui.theme.SharedScreenTokens

@Composable
internal fun ColumnScope.UploadSheetContent(
    state: AppUiState,
    uploadActions: UploadScreenActions,
    showUploadSheet: MutableState<Boolean>,
    assistantAction: (() -> Unit)?,
    uploadAiBottom: Dp,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(FamilyMapLayout.uploadSheetHeightFraction),
        contentAlignment = Alignment.TopStart,
    ) {
        // Keyed on the flag holder, so recompositions reuse the same lambda until a different
        // holder is passed in.
        val dismissUploadSheet = remember(showUploadSheet) {
            { showUploadSheet.value = false }
        }
        UploadScreen(
            state = state.upload,
            trips = state.trips,
            actions = uploadActions,
            isBottomSheet = true,
            onCloseSheet = dismissUploadSheet,
        )
        // The pill is left out when no assistant action is given or while the upload stage is
        // UPLOADING.
        if (assistantAction != null && state.upload.stage != UploadStage.UPLOADING) {
            val openAssistantAndDismiss = remember(showUploadSheet, assistantAction) {
                {
                    // The flag is cleared before the action runs, so the action always starts with
                    // the sheet already marked hidden.
                    showUploadSheet.value = false
                    assistantAction()
                }
            }
            // The bottom inset comes from the caller through uploadAiBottom.
            AiAssistantPill(
                onClick = openAssistantAndDismiss,
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(
                        end = SharedScreenTokens.aiPillHorizontalInset,
                        bottom = uploadAiBottom,
                    ),
            )
        }
    }
}
