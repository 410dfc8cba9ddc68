/*
 * Serializable wrapper for one boolean flag that reports whether authentication succeeded.
 */
package com.zalvatra.familymap.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AuthSessionDto(
    val authenticated: Boolean
)
