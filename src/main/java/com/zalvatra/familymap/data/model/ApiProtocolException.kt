/*
 * FamilyMapApiException subtype that forwards a message and an optional cause, null by default, to
 * its parent.
 */
package com.zalvatra.familymap.data.model

class ApiProtocolException(
    message: String,
    cause: Throwable? = null,
) : FamilyMapApiException(message, cause)
