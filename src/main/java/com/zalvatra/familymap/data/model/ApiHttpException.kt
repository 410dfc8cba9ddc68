/*
 * FamilyMapApiException subtype that stores an HTTP status code alongside the message passed to
 * its parent.
 */
package com.zalvatra.familymap.data.model

class ApiHttpException(
    val statusCode: Int,
    message: String,
) : FamilyMapApiException(message)
