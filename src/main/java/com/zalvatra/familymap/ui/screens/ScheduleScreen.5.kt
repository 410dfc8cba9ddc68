package com.zalvatra.familymap.ui.screens

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import com.zalvatra.familymap.ui.components.FamilyMapPaperBackground
import com.zalvatra.familymap.ui.model.UiItinerary
import com.zalvatra.familymap.ui.model.withoutInternalReferences
import com.zalvatra.familymap.ui.schedule.ScheduleUiState

@Composable
private fun ScheduleDetail(
    itinerary: UiItinerary,
    state: ScheduleUiState,
    actions: ScheduleScreenActions,
    onOpen: (UiItinerary) -> Unit,
    onEdit: (UiItinerary) -> Unit,
) {
    // Keyed on the itinerary id, so switching itineraries drops any open dialog.
    var showDeleteDialog by remember(itinerary.id) { mutableStateOf(false) }
    var showCompleteDialog by remember(itinerary.id) { mutableStateOf(false) }
    // Keyed on id and version, so the selection returns to the first day when another itinerary or
    // a new version arrives, but survives configuration changes.
    var selectedDayIndex by rememberSaveable(itinerary.id, itinerary.version) { mutableIntStateOf(0) }
    // Notes that are blank after the internal references and reservation status are stripped
    // become null.
    val notes = remember(itinerary.notes) {
        itinerary.notes?.withoutInternalReferences()?.withoutReservationStatus()?.takeIf { it.isNotBlank() }
    }
    // Keep the selected day inside the current range when days are added or removed.
    LaunchedEffect(itinerary.days.size) {
        selectedDayIndex = if (itinerary.days.isEmpty()) {
            0
        } else {
            selectedDayIndex.coerceIn(0, itinerary.days.lastIndex)
        }
    }
    // The effect below runs after composition, so the index can briefly point past the end;
    // getOrNull gives null then and for an itinerary with no days.
    val selectedDay = itinerary.days.getOrNull(selectedDayIndex)
    FamilyMapPaperBackground {
        ScheduleDetailContent(
            state = state,
            actions = actions,
            itinerary = itinerary,
            onEdit = onEdit,
            onOpen = onOpen,
            selectedDayIndex = selectedDayIndex,
            day = selectedDay,
            notes = notes,
            showCompleteDialog = { showCompleteDialog },
            onShowCompleteDialog = { showCompleteDialog = it },
            showDeleteDialog = { showDeleteDialog },
            onShowDeleteDialog = { showDeleteDialog = it },
        )
    }
    // Each confirm action hides its dialog before calling the action.
    if (showDeleteDialog) {
        AlertDialog(
            onDismissRequest = { showDeleteDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showDeleteDialog = false
                        actions.onDelete()
                    },
                ) { Text("移動到資源回收筒") }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteDialog = false }) { Text("取消") }
            },
            title = { Text("刪除行程") },
            text = { Text("行程會先移到資源回收筒，之後可以復原。") },
        )
    }
    if (showCompleteDialog) {
        CompleteTripDialog(
            itinerary = itinerary,
            onDismiss = { showCompleteDialog = false },
            onComplete = { activityIds ->
                showCompleteDialog = false
                actions.onComplete(activityIds)
            },
        )
    }
}
