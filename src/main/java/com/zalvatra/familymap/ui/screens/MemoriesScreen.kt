/*
 * Remembers which memories section is open and passes it, together with the trips, photos and
 * callbacks, to the gallery screen, which reports section changes back.
 */
package com.zalvatra.familymap.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import com.zalvatra.familymap.ui.model.MemoriesSection
import com.zalvatra.familymap.ui.model.UiPhoto
import com.zalvatra.familymap.ui.model.UiTrip

@Composable
fun MemoriesScreen(
    trips: List<UiTrip>,
    photos: List<UiPhoto>,
    imageLoader: suspend (String) -> ByteArray?,
    onTripDetailsRequested: (String) -> Unit,
    onPhotoDeleteRequested: (String) -> Unit,
) {
    // Stored as the section's name string so rememberSaveable can keep it across configuration
    // changes.
    var selectedMode by rememberSaveable { mutableStateOf("TRIPS") }
    // Maps the saved name back to an entry, for example "TRIPS" to MemoriesSection.TRIPS; a name
    // matching no entry also falls back to TRIPS.
    val selectedSection =
        MemoriesSection.entries.firstOrNull { it.name == selectedMode } ?: MemoriesSection.TRIPS

    // Selecting a section only stores its name, and the next recomposition resolves it again
    // above.
    GalleryScreen(
        trips = trips,
        photos = photos,
        imageLoader = imageLoader,
        selectedSection = selectedSection,
        onSectionSelected = { selectedMode = it.name },
        onTripSelected = onTripDetailsRequested,
        onPhotoDeleteRequested = onPhotoDeleteRequested,
    )
}
