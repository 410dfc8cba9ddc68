package com.zalvatra.familymap.map

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.zalvatra.familymap.ui.model.UiPlace
import com.zalvatra.familymap.ui.theme.FamilyMapElevation
import com.zalvatra.familymap.ui.theme.FamilyMapRadius
import com.zalvatra.familymap.ui.theme.FamilyMapSpacing
import com.zalvatra.familymap.ui.theme.MapDesignSize

/**
 * Sheet body: a floating card for the selected place, or a fixed-height spacer when nothing is
 * selected.
 */
@Composable
internal fun ColumnScope.MapTabBottomSheetContent(
    selectedPlace: UiPlace?,
    imageLoader: suspend (recordId: String) -> ByteArray?,
    tripTitles: Map<String, String>,
    onTripSelected: (String) -> Unit,
    selectedPlaceId: MutableState<String?>,
    onPlaceDeleteRequested: (String) -> Unit,
) {
    if (selectedPlace != null) {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = FamilyMapSpacing.md,
                    end = FamilyMapSpacing.md,
                    bottom = FamilyMapSpacing.md
                ),
            shape = RoundedCornerShape(FamilyMapRadius.card),
            color = MaterialTheme.colorScheme.surface,
            shadowElevation = FamilyMapElevation.floatingCard
        ) {
            // The selection is passed as writable state, so the card content can change or clear
            // it directly.
            MapTabSheetContent(
                place = selectedPlace,
                imageLoader = imageLoader,
                tripTitles = tripTitles,
                onTripSelected = onTripSelected,
                selectedPlaceId = selectedPlaceId,
                onPlaceDeleteRequested = onPlaceDeleteRequested
            )
        }
    } else {
        // Keeps the sheet content a fixed height rather than empty while no place is selected.
        Spacer(modifier = Modifier.height(MapDesignSize.emptySheetPlaceholderHeight))
    }
}
