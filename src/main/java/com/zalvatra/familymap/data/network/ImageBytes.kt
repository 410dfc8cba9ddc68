package com.zalvatra.familymap.data.network

/** An image's bytes; contentType is null when they came from the memory cache. */
class ImageBytes(
    val bytes: ByteArray,
    val contentType: String?,
)
