package com.zalvatra.familymap.ui.schedule

import com.zalvatra.familymap.ui.model.UiItineraryDay

/**
 * Editing draft; id and version default to null, while dates and days must be supplied.
 */
data class ItineraryEditorDraft(
    val id: String? = null,
    val version: Int? = null,
    val title: String = "",
    val region: String = "",
    val startDate: String,
    val endDate: String,
    val notes: String = "",
    val days: List<UiItineraryDay>,
)

/**
 * True while an editor is open and differs from the draft it started from.
 */
fun hasUnsavedScheduleChanges(editor: ItineraryEditorDraft?, baseline: ItineraryEditorDraft?): Boolean =
    editor != null && editor != baseline
