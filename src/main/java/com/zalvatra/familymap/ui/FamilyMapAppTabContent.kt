package com.zalvatra.familymap.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp
import com.zalvatra.familymap.data.upload.UploadStage
import com.zalvatra.familymap.ui.model.AppUiState
import com.zalvatra.familymap.ui.model.MainTab

/**
 * Bottom bar for contentTab that writes archive and upload-sheet requests into MutableState flags
 * shared with its caller.
 */
internal class FamilyMapAppTabContent(
    private val contentTab: MainTab,
    private val reservedBottomInset: Dp,
    private val state: AppUiState,
    private val showTripArchive: MutableState<Boolean>,
    private val onSelectTab: (MainTab) -> Unit,
    private val showUploadSheet: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // enabled is a lambda, so the upload stage is read on each call; it returns false only
        // while UPLOADING.
        FamilyMapBottomBar(
            currentTab = contentTab,
            reservedBottomInset = reservedBottomInset,
            enabled = { state.upload.stage != UploadStage.UPLOADING },
            onTabSelected = { nextTab ->
                // The archive stays open only when switching to the schedule tab from another tab
                if (nextTab != MainTab.SCHEDULE || contentTab == MainTab.SCHEDULE) showTripArchive.value = false
                onSelectTab(nextTab)
            },
            onAddClick = { showUploadSheet.value = true },
        )
    }
}
