/*
 * Holds one place's details for display as a single immutable value.
 */
package com.zalvatra.familymap.ui.model

/**
 * Nullable fields may be left null, and photos defaults to an empty list when omitted.
 */
data class UiPlace(
    val id: String,
    val name: String,
    val address: String,
    val lat: Double,
    val lng: Double,
    val visitDate: String,
    val visitTime: String?,
    val category: String,
    val rating: Int?,
    val review: String?,
    val tripId: String?,
    val photos: List<UiPhoto> = emptyList(),
)
