/*
 * Photo query criteria: optional place and trip IDs, plus an unassigned-only flag that defaults to
 * false.
 */
package com.zalvatra.familymap.data.model

data class PhotosQuery(
    val placeId: String? = null,
    val tripId: String? = null,
    val unassignedOnly: Boolean = false,
)
