package com.zalvatra.familymap.ui.schedule

import com.zalvatra.familymap.ui.model.UiItineraryDay

/**
 * Editing draft; id and version default to null, while dates and days must be supplied.
 */
internal data class ItineraryEditorDraft(
    val id: String? = null,
    val version: Int? = null,
    val title: String = "",
    val region: String = "",
    val startDate: String,
    val endDate: String,
    val notes: String = "",
    val days: List<UiItineraryDay>,
)
