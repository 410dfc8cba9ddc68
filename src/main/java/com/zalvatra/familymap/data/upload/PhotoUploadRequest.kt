/*
 * Holds one photo upload's file details, metadata, and a stream opener called on demand.
 */
package com.zalvatra.familymap.data.upload

import java.io.InputStream

data class PhotoUploadRequest(
    val fileName: String,
    val mimeType: String,
    val contentLength: Long,
    val meta: PhotoUploadMetaDto,
    val openStream: () -> InputStream,
)
