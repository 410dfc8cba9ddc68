package com.zalvatra.familymap.ui

import com.zalvatra.familymap.ui.schedule.ScheduleViewModel
import com.zalvatra.familymap.ui.screens.ScheduleScreenActions

/**
 * Hands the schedule screen the view model's own methods as its callbacks. onSelect with no id
 * selects nothing.
 */
internal fun ScheduleViewModel.scheduleActions(): ScheduleScreenActions =
    ScheduleScreenActions(
        onRefresh = this::refresh,
        onSelect = { id -> id?.let(this::selectItinerary) },
        onBack = this::closeDetail,
        onBeginCreate = this::beginCreate,
        onBeginEdit = this::beginEdit,
        onCancelEdit = this::cancelEdit,
        onDraftChanged = this::updateEditor,
        onDatesChanged = this::updateEditorDates,
        onDaySelected = this::selectEditorDay,
        onSearchQueryChanged = this::updateSearchQuery,
        onSearch = this::searchPlaces,
        onPlaceAdded = this::addSearchResult,
        onStopChanged = this::updateStop,
        onStopRemoved = this::removeStop,
        onStopMoved = this::moveStop,
        onSave = this::save,
        onDelete = this::deleteSelected,
        onComplete = this::completeSelected,
        onMessageDismissed = this::clearMessage,
    )
