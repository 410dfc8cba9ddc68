/*
 * Builds the app's data layer from an Android Context and a base URL. One cookie jar backs a
 * shared OkHttp client, which feeds the API and the AI repository, and both repositories are built
 * on that API. A derived client adds a disk cache and goes to the image loader. Every object built
 * in one call shares the same cookie jar instance, and each call creates new instances.
 */
package com.zalvatra.familymap.data

import android.content.Context

import com.zalvatra.familymap.data.ai.AiConversationStore
import com.zalvatra.familymap.data.ai.AiRepository
import com.zalvatra.familymap.data.network.AuthenticatedImageLoader
import com.zalvatra.familymap.data.network.DEFAULT_BASE_URL
import com.zalvatra.familymap.data.network.OkHttpFamilyMapApi
import com.zalvatra.familymap.data.network.SharedPreferencesCookieJar
import com.zalvatra.familymap.data.repository.FamilyMapRepository
import com.zalvatra.familymap.data.repository.StatisticsRepository
import com.zalvatra.familymap.data.upload.PhotoMetadataReader

import java.io.File
import java.util.concurrent.TimeUnit

import okhttp3.Cache
import okhttp3.OkHttpClient

object FamilyMapDataFactory {
    /**
     * 96 × 1024 × 1024 = 100,663,296 bytes is the size cap for the image cache directory.
     */
    private const val IMAGE_DISK_CACHE_BYTES = 96L * 1024 * 1024

    fun create(
        context: Context,
        baseUrl: String = DEFAULT_BASE_URL,
    ): FamilyMapDataContainer {
        val cookieJar = SharedPreferencesCookieJar(context)
        // newBuilder below copies these timeouts and the cookie jar, so a change here also changes
        // image requests.
        val client = OkHttpClient.Builder()
            .cookieJar(cookieJar)
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
        // Image requests share the session cookies but get their own disk cache.
        val imageClient = client.newBuilder()
            .cache(
                Cache(
                    directory = File(context.cacheDir, "authenticated-images"),
                    maxSize = IMAGE_DISK_CACHE_BYTES,
                ),
            )
            .build()
        // The same baseUrl goes to the API, the image loader and the AI repository, so overriding
        // it in create moves all three together.
        val api = OkHttpFamilyMapApi(client, baseUrl = baseUrl)
        return FamilyMapDataContainer(
            api = api,
            repository = FamilyMapRepository(api),
            statisticsRepository = StatisticsRepository(api),
            imageLoader = AuthenticatedImageLoader(imageClient, baseUrl = baseUrl),
            cookieJar = cookieJar,
            photoMetadataReader = PhotoMetadataReader(context),
            aiRepository = AiRepository(client, baseUrl = baseUrl),
            aiConversationStore = AiConversationStore(context),
        )
    }
}
