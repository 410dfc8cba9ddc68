/*
 * Serializable body with a single required boolean ok flag, which has no default and so must be
 * present.
 */
package com.zalvatra.familymap.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AuthDto(
    val ok: Boolean,
)
