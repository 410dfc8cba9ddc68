package com.zalvatra.familymap.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.zalvatra.familymap.ui.model.UiTrip

@Composable
private fun LazyItemScope.OngoingTripItem(
    trip: UiTrip,
    imageLoader: suspend (String) -> ByteArray?,
    onTripSelected: (String) -> Unit,
) {
    // The card reports clicks without an id, so the trip's id is bound here.
    OngoingTripCard(
        trip = trip,
        imageLoader = imageLoader,
        onClick = { onTripSelected(trip.id) },
    )
}
