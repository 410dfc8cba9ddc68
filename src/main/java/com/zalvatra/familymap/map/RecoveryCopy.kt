/*
 * Message text with an optional action label, where null means no action.
 */
package com.zalvatra.familymap.map

data class RecoveryCopy(
    val message: String,
    val actionLabel: String? = null
)
