/*
 * Reasons the current location cannot be shown; currentLocationCopy maps each to recovery text.
 */
package com.zalvatra.familymap.map

enum class CurrentLocationIssue {
    PermissionDenied,
    ServicesDisabled,
    LocationUnavailable,
}
