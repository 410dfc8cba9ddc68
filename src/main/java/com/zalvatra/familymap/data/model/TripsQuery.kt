/*
 * Trip filter values, each optional and null by default, held without serialization support.
 */
package com.zalvatra.familymap.data.model

data class TripsQuery(
    val region: String? = null,
    val text: String? = null,
    val from: String? = null,
    val to: String? = null
)
