/*
 * Captures the inputs needed to resend a failed chat message unchanged.
 */
package com.zalvatra.familymap

data class AssistantRetryRequest(
    val message: String,
    val mode: String,
    val selectedItineraryId: String?,
)
