package com.zalvatra.familymap.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.zalvatra.familymap.ui.model.UiTrip

/**
 * Renders one menu item per trip, in list order, so an empty list leaves the menu with no items. A
 * pick reports only the trip's id.
 */
private class ExistingTripPickerMenuContent(
    private val trips: List<UiTrip>,
    private val onSelected: (String) -> Unit,
    private val expanded: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(
        columnScope: ColumnScope,
    ) {
        trips.forEach { trip ->
            DropdownMenuItem(
                text = { ExistingTripPickerItemText(trip = trip) },
                onClick = {
                    onSelected(trip.id)
                    // Close the menu once a trip has been picked.
                    expanded.value = false
                },
            )
        }
    }
}
