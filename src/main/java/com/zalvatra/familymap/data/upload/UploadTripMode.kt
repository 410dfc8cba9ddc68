/*
 * Two modes that distinguish a new trip from an existing one.
 */
package com.zalvatra.familymap.data.upload

enum class UploadTripMode {
    NEW,
    EXISTING,
}
