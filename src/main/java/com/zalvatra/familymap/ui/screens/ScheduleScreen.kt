package com.zalvatra.familymap.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.zalvatra.familymap.ui.model.UiItinerary
import com.zalvatra.familymap.ui.model.UiTrip
import com.zalvatra.familymap.ui.schedule.ScheduleUiState
import com.zalvatra.familymap.ui.schedule.hasUnsavedScheduleChanges
import java.time.ZoneId

private val SCHEDULE_ZONE = ZoneId.of("Asia/Seoul")

@Composable
fun ScheduleScreen(
    state: ScheduleUiState,
    actions: ScheduleScreenActions,
    onItineraryChange: ((UiItinerary) -> Unit)? = null,
    onNewItinerary: (() -> Unit)? = null,
    onItineraryDelete: ((UiItinerary) -> Unit)? = null,
    trip: UiTrip? = null,
    onClose: (() -> Unit)? = null
) {
    // Id of an itinerary picked from the list; the editor opens once it is the selected one.
    var pendingEditId by remember { mutableStateOf<String?>(null) }
    // Keyed on the baseline, so a new edit session or a successful save starts with the discard
    // dialog hidden.
    var showDiscardChangesDialog by remember(state.editorBaseline) { mutableStateOf(false) }

    // Re-runs whenever selection, editor, loading or error change, so a pending pick is checked
    // again after each of these updates.
    LaunchedEffect(state.selected?.id, state.editor?.id, state.isLoading, state.error, pendingEditId) {
        val targetId = pendingEditId ?: return@LaunchedEffect
        // Requiring no open editor keeps onBeginEdit from firing twice for the same pick.
        if (state.selected?.id == targetId && state.editor == null) {
            pendingEditId = null
            actions.onBeginEdit()
        } else if (!state.isLoading && state.error != null) {
            // A failed load drops the pending pick, so a later selection of that id does not open
            // the editor by surprise.
            pendingEditId = null
        }
    }

    when {
        state.editor != null -> {
            val handleBackRequest: () -> Unit = {
                if (!state.isSaving) {
                    // While saving, back does nothing, but this handler still takes the press.
                    if (hasUnsavedScheduleChanges(state.editor, state.editorBaseline)) showDiscardChangesDialog = true
                    else actions.onCancelEdit()
                }
            }
            BackHandler(onBack = handleBackRequest)
            ScheduleEditor(state, actions, onBack = handleBackRequest, onNewItinerary = onNewItinerary)
            if (showDiscardChangesDialog) {
                AlertDialog(
                    onDismissRequest = { showDiscardChangesDialog = false },
                    confirmButton = { TextButton(onClick = { showDiscardChangesDialog = false; actions.onCancelEdit() }) { Text("편집 취소") } },
                    dismissButton = { TextButton(onClick = { showDiscardChangesDialog = false }) { Text("계속 편집") } },
                    title = { Text("저장하지 않은 변경 사항이 있습니다") },
                    text = { Text("변경 사항을 저장하지 않고 목록으로 돌아가면 수정 중이던 일정 내용이 반영되지 않습니다.") },
                )
            }
        }
        state.selected != null -> {
            BackHandler(onBack = actions.onBack)
            ScheduleDetail(state.selected, state, actions, onItineraryChange, onItineraryDelete)
        }
        else -> {
            val onSelect = remember(actions) {
                { itinerary: UiItinerary ->
                    pendingEditId = itinerary.id
                    actions.onSelect(itinerary.id)
                    // Ends with Unit so the lambda stays (UiItinerary) -> Unit whatever onSelect
                    // returns.
                    Unit
                }
            }
            ScheduleList(state, actions, onSelect, onItineraryChange, onNewItinerary, trip, onClose)
        }
    }
}
