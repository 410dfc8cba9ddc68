/*
 * Holds the network API, the two repositories, the image loader, the cookie jar, the photo
 * metadata reader and the AI repository and store that FamilyMapDataFactory.create builds in one
 * call, so they travel as one value.
 */
package com.zalvatra.familymap.data

import com.zalvatra.familymap.data.ai.AiConversationStore
import com.zalvatra.familymap.data.ai.AiRepository
import com.zalvatra.familymap.data.network.AuthenticatedImageLoader
import com.zalvatra.familymap.data.network.OkHttpFamilyMapApi
import com.zalvatra.familymap.data.network.SharedPreferencesCookieJar
import com.zalvatra.familymap.data.repository.FamilyMapRepository
import com.zalvatra.familymap.data.repository.StatisticsRepository
import com.zalvatra.familymap.data.upload.PhotoMetadataReader

/**
 * Because this is a data class, copy can swap one dependency while keeping the other references.
 */
data class FamilyMapDataContainer(
    val api: OkHttpFamilyMapApi,
    val repository: FamilyMapRepository,
    val statisticsRepository: StatisticsRepository,
    val imageLoader: AuthenticatedImageLoader,
    val cookieJar: SharedPreferencesCookieJar,
    val photoMetadataReader: PhotoMetadataReader,
    val aiRepository: AiRepository,
    val aiConversationStore: AiConversationStore,
)
