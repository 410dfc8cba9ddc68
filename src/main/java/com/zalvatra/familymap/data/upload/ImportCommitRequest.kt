/*
 * Serializable request carrying a required client import id, an optional nested trip or trip id, a
 * required place list, and unassigned photo ids.
 */
package com.zalvatra.familymap.data.upload

import kotlinx.serialization.Serializable

@Serializable
data class ImportCommitRequest(
    val clientImportId: String,
    val trip: ImportTripRequest? = null,
    val tripId: String? = null,
    val places: List<ImportPlaceRequest>,
    val unassignedPhotoIds: List<String> = emptyList(),
)
