/*
 * Holds the trips, places and photos lists that FamilyMapRepository.snapshot returns together.
 */
package com.zalvatra.familymap.data.repository

import com.zalvatra.familymap.data.model.PhotoDto
import com.zalvatra.familymap.data.model.PlaceDto
import com.zalvatra.familymap.data.model.TripDto

data class FamilyMapSnapshot(
    val trips: List<TripDto>,
    val places: List<PlaceDto>,
    val photos: List<PhotoDto>,
)
