/*
 * A request body whose bytes come from a stream that is opened anew on each write and closed
 * afterwards.
 */
package com.zalvatra.familymap.data.network

import java.io.InputStream

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.BufferedSink
import okio.source

internal class StreamingRequestBody(
    private val mediaType: MediaType?,
    private val length: Long,
    private val openStream: () -> InputStream,
) : RequestBody() {
    override fun contentType(): MediaType? = mediaType

    /**
     * Any negative length is reported as -1, which OkHttp treats as unknown.
     */
    override fun contentLength(): Long = length.takeIf { it >= 0L } ?: -1L

    override fun writeTo(sink: BufferedSink) {
        openStream().use { input -> sink.writeAll(input.source()) }
    }
}
