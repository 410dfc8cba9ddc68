/*
 * Serializable reference to a trip: id, title and an optional region.
 */
package com.zalvatra.familymap.data.model

import kotlinx.serialization.Serializable

@Serializable
data class TripReferenceDto(
    val id: String,
    val title: String,
    val region: String? = null
)
