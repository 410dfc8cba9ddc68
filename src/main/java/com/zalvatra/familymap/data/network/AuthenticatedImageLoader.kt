/*
 * Fetches image bytes through the given client and keeps recent responses in an in-memory
 * least-recently-used cache capped at 24 MiB. load resolves the path, returns cached bytes with no
 * content type on a hit, and otherwise runs the request. It turns I/O failures and non-2xx codes
 * into the API exception types, then caches the body under the resolved URL string. Only cache
 * access is locked, so two concurrent misses for one URL both go to the network.
 */
package com.zalvatra.familymap.data.network

import com.zalvatra.familymap.data.model.ApiHttpException
import com.zalvatra.familymap.data.model.ApiProtocolException
import com.zalvatra.familymap.data.model.PhotoDto
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.util.LinkedHashMap

class AuthenticatedImageLoader(
    private val client: OkHttpClient,
    baseUrl: String = DEFAULT_BASE_URL,
) {
    private val baseHttpUrl = (baseUrl.trimEnd('/') + "/").toHttpUrl()
    private val memoryCache: LinkedHashMap<String, ByteArray> =
        LinkedHashMap(32, 0.75f, true)
    private var memoryCacheBytes = 0

    fun loadThumbnail(photo: PhotoDto): ImageBytes = load(photo.thumbUrl)

    fun loadDisplayImage(photo: PhotoDto): ImageBytes = load(photo.fileUrl)

    fun load(pathOrUrl: String): ImageBytes {
        val url = resolve(pathOrUrl)
        cached(url.toString())?.let { return ImageBytes(it, null) }

        val request = Request.Builder()
            .url(url)
            .get()
            .build()
        val response = try {
            client.newCall(request).execute()
        } catch (exception: IOException) {
            throw ApiProtocolException("이미지를 불러올 수 없습니다.", exception)
        }
        response.use {
            if (!response.isSuccessful) {
                throw ApiHttpException(
                    response.code,
                    "이미지를 불러오지 못했습니다. (HTTP ${response.code})",
                )
            }
            val body = response.body
                ?: throw ApiProtocolException("이미지 응답이 비어 있습니다.")
            val bytes = body.bytes()
            cache(url.toString(), bytes)
            return ImageBytes(bytes, body.contentType()?.toString())
        }
    }

    @Synchronized
    private fun cached(key: String): ByteArray? = memoryCache[key]

    @Synchronized
    private fun cache(key: String, bytes: ByteArray) {
        // Subtracting the size of a replaced entry keeps memoryCacheBytes equal to the total size
        // of the stored arrays when one URL is cached twice.
        memoryCache.remove(key)?.let { memoryCacheBytes -= it.size }
        memoryCache[key] = bytes
        memoryCacheBytes += bytes.size
        val iterator = memoryCache.entries.iterator()
        // Eviction starts at the least recently used end. An image larger than the limit evicts
        // every entry, itself included.
        while (memoryCacheBytes > MAX_MEMORY_CACHE_BYTES && iterator.hasNext()) {
            val eldest = iterator.next()
            memoryCacheBytes -= eldest.value.size
            iterator.remove()
        }
    }

    private fun resolve(pathOrUrl: String) = when {
        pathOrUrl.startsWith("http://") || pathOrUrl.startsWith("https://") ->
            pathOrUrl.toHttpUrl()
        else -> requireNotNull(baseHttpUrl.resolve(pathOrUrl.removePrefix("/"))) {
            "Invalid image URL: $pathOrUrl"
        }
    }

    private companion object {
        const val MAX_MEMORY_CACHE_BYTES = 24 * 1024 * 1024
    }
}
