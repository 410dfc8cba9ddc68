package com.zalvatra.familymap.ui.schedule

/**
 * True when the open draft differs from the one its edit session started with, so leaving would
 * lose edits.
 */
internal fun hasUnsavedScheduleChanges(editor: ItineraryEditorDraft?, baseline: ItineraryEditorDraft?): Boolean =
    editor != baseline
