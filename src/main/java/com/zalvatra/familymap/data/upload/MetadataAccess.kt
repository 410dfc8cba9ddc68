/*
 * Enumerates three metadata access outcomes: original, fallback, or unavailable.
 */
package com.zalvatra.familymap.data.upload

enum class MetadataAccess {
    ORIGINAL,
    FALLBACK,
    UNAVAILABLE,
}
