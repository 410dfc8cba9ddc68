/*
 * Holds editable trip fields as strings, each empty by default.
 */
package com.zalvatra.familymap.data.upload

data class TripDraft(
    val title: String = "",
    val region: String = "",
    val startDate: String = "",
    val endDate: String = "",
    val review: String = "",
)
