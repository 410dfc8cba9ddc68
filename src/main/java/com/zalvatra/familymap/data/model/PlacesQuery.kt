/*
 * Carries optional filter values for a places query as one immutable value.
 */
package com.zalvatra.familymap.data.model

/**
 * Every field defaults to null or an empty set.
 */
data class PlacesQuery(
    val bounds: MapBounds? = null,
    val categories: Set<String> = emptySet(),
    val tripId: String? = null,
    val ratingAtLeast: Int? = null,
    val text: String? = null,
    val from: String? = null,
    val to: String? = null
)
