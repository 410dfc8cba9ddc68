/*
 * Serializable record of capture time, offset, date accuracy, GPS position and device make and
 * model.
 */
package com.zalvatra.familymap.data.upload

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so decoding accepts input that lacks any of them.
 */
@Serializable
data class NativeSourceMetaDto(
    val takenAt: String? = null,
    val takenAtOffset: Int? = null,
    val dateAccuracy: String? = null,
    val gpsLat: Double? = null,
    val gpsLng: Double? = null,
    val make: String? = null,
    val model: String? = null,
)
