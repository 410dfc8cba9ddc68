/*
 * Open unchecked exception holding a message and an optional cause, so subclasses can extend it.
 */
package com.zalvatra.familymap.data.model

open class FamilyMapApiException(message: String, cause: Throwable? = null) :
    RuntimeException(message, cause)
