/*
 * Serializable trip entry: title, region, start and end dates, and an optional review that is null
 * when omitted.
 */
package com.zalvatra.familymap.data.upload

import kotlinx.serialization.Serializable

@Serializable
data class ImportTripRequest(
    val title: String,
    val region: String,
    val startDate: String,
    val endDate: String,
    val review: String? = null,
)
