package com.zalvatra.familymap.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.zalvatra.familymap.data.upload.UploadUiState
import com.zalvatra.familymap.ui.model.UiTrip

/**
 * Wraps TripSection as a lazy list item. Only state, trips and actions are passed on, not the item
 * scope.
 */
private class UploadScreenTripItem(
    private val state: UploadUiState,
    private val existingTrips: List<UiTrip>,
    private val actions: UploadScreenActions,
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope) {
        TripSection(
            state = state,
            existingTrips = existingTrips,
            actions = actions,
        )
    }
}
