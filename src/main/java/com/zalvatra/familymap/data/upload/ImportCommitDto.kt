/*
 * Serializable pair of an optional trip id and a place id list; missing fields decode as null and
 * empty.
 */
package com.zalvatra.familymap.data.upload

import kotlinx.serialization.Serializable

@Serializable
data class ImportCommitDto(
    val tripId: String? = null,
    val placeIds: List<String> = emptyList(),
)
