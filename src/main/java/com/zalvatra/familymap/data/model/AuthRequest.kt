/*
 * Serializable holder of a single passcode string, encoded and decoded by kotlinx.serialization.
 */
package com.zalvatra.familymap.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AuthRequest(
    val passcode: String
)
