package com.zalvatra.familymap.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.zalvatra.familymap.ui.model.UiTrip

private class PastTripItemContent(
    private val items: List<UiTrip>,
    private val imageLoader: suspend (String) -> ByteArray?,
    private val onTripSelected: (String) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val trip = items[index]
        // The click reports the id of the trip shown at this index.
        PastTripCard(
            trip = trip,
            imageLoader = imageLoader,
            onClick = { onTripSelected(trip.id) },
        )
    }
}
