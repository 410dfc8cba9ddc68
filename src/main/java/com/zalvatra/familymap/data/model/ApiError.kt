/*
 * Serializable error body with one required message; kotlinx.serialization rejects input that
 * lacks this field.
 */
package com.zalvatra.familymap.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ApiError(
    val message: String,
)
