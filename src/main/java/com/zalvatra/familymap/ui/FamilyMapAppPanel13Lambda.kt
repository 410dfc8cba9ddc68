package com.zalvatra.familymap.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import com.zalvatra.familymap.data.upload.UploadStage
import com.zalvatra.familymap.ui.model.AppUiState
import com.zalvatra.familymap.ui.model.MainTab
import com.zalvatra.familymap.ui.model.UiItinerary
import com.zalvatra.familymap.ui.schedule.ItineraryEditorDraft
import com.zalvatra.familymap.ui.screens.UploadScreenActions

/**
 * Holds every argument of familyMapAppPanel13 so the call can be replayed later with only a
 * Composer and an Int; nothing is computed here.
 */
class FamilyMapAppPanel13Lambda(
    private val state: AppUiState,
    private val content: @Composable () -> Unit,
    private val onTabSelected: (MainTab) -> Unit,
    private val onItemSelected: Function1<*, *>,
    private val onAddClick: () -> Unit,
    private val onStageChange: (UploadStage) -> Unit,
    private val onFileChange: Function1<*, *>,
    private val uploadActions: UploadScreenActions,
    private val onCancel: () -> Unit,
    private val onEditorChange: (ItineraryEditorDraft?) -> Unit,
    private val onSave: Function1<*, *>,
    private val label: String,
    private val itinerary: UiItinerary,
    private val onClose: () -> Unit,
    private val changed: Int,
    private val changed2: Int,
    private val changed3: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
        // Arguments go by position, so this order must match the target's parameter list, with p1
        // and p2 appended last.
        familyMapAppPanel13(
            state, content, onTabSelected, onItemSelected, onAddClick, onStageChange, onFileChange, uploadActions, onCancel,
            onEditorChange, onSave, label, itinerary, onClose, changed, changed2, changed3, p1, p2
        )
    }
}
