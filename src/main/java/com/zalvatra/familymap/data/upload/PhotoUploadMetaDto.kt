/*
 * Serializable per-photo upload metadata keyed by clientPhotoId; the other three fields are
 * optional, defaulting to null.
 */
package com.zalvatra.familymap.data.upload

import kotlinx.serialization.Serializable

@Serializable
data class PhotoUploadMetaDto(
    val clientPhotoId: String,
    val lastModified: Long? = null,
    val sourceMeta: NativeSourceMetaDto? = null,
    val gpsOverride: GpsOverrideDto? = null,
)
