package com.zalvatra.familymap.map

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.zalvatra.familymap.ui.model.UiPlace
import com.zalvatra.familymap.ui.theme.FamilyMapRadius
import com.zalvatra.familymap.ui.theme.FamilyMapSize
import com.zalvatra.familymap.ui.theme.FamilyMapSpacing

/**
 * Bottom-sheet body for one place: a drag handle above the place's memory sheet.
 */
internal class PlaceMemorySheetContent(
    private val place: UiPlace,
    private val imageLoader: suspend (String) -> ByteArray?,
    private val tripTitles: Map<String, String>,
    private val onTripSelected: (String) -> Unit,
    private val selectedPlaceId: MutableState<String?>,
    private val onPlaceDeleteRequested: (String) -> Unit,
) {
    @Composable
    fun invoke() {
        Column {
            // Drag handle of the bottom sheet.
            Box(
                modifier =
                    Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(
                            top = FamilyMapSpacing.sm,
                            bottom = FamilyMapSpacing.xxs,
                        )
                        .size(
                            FamilyMapSize.sheetHandleWidth,
                            FamilyMapSize.sheetHandleHeight,
                        )
                        .background(
                            MaterialTheme.colorScheme.outline,
                            RoundedCornerShape(FamilyMapRadius.chip),
                        ),
            )
            PlaceMemorySheet(
                place = place,
                imageLoader = imageLoader,
                tripTitle = place.tripId?.let { tripTitles[it] },
                onTripSelected = onTripSelected,
                onDeleteRequested = { clearAndDelete(onPlaceDeleteRequested, place, selectedPlaceId) },
            )
        }
    }

    /**
     * Clears the selection before the delete runs, so by the time onDelete sees the id, the
     * selected id no longer points at it.
     */
    private fun clearAndDelete(
        onDelete: (String) -> Unit,
        place: UiPlace,
        selectedPlaceId: MutableState<String?>,
    ) {
        selectedPlaceId.value = null
        onDelete(place.id)
    }
}
