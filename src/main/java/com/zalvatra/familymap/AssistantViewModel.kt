package com.zalvatra.familymap

import com.zalvatra.familymap.data.ai.AiDraftDayDto
import com.zalvatra.familymap.data.ai.AiDraftStopDto
import com.zalvatra.familymap.data.ai.AiItineraryDraftDto
import com.zalvatra.familymap.data.ai.LocalAiRole
import com.zalvatra.familymap.data.model.CreateItineraryRequest
import com.zalvatra.familymap.data.model.ItineraryDayWriteDto
import com.zalvatra.familymap.data.model.ItineraryStopWriteDto

import java.net.URI

/**
 * The when is exhaustive, so adding a role fails to compile until its wire name is set.
 */
private fun LocalAiRole.apiValue(): String = when (this) {
    LocalAiRole.USER -> "user"
    LocalAiRole.ASSISTANT -> "assistant"
}

/**
 * Copies the draft field by field and keeps its clientRequestId. Only bookingUrl is filtered, and
 * an unusable one becomes null.
 */
private fun AiItineraryDraftDto.toCreateRequest(): CreateItineraryRequest =
    CreateItineraryRequest(
        clientRequestId = clientRequestId,
        title = title,
        region = region,
        startDate = startDate,
        endDate = endDate,
        notes = notes,
        days = days.map { day: AiDraftDayDto ->
            ItineraryDayWriteDto(
                date = day.date,
                position = day.position,
                summary = day.summary,
                stops = day.stops.map { stop: AiDraftStopDto ->
                    ItineraryStopWriteDto(
                        name = stop.name,
                        address = stop.address,
                        roadAddress = stop.roadAddress,
                        lat = stop.lat,
                        lng = stop.lng,
                        category = stop.category,
                        sourceType = stop.sourceType,
                        sourceRef = stop.sourceRef,
                        position = stop.position,
                        plannedTime = stop.plannedTime,
                        stayMinutes = stop.stayMinutes,
                        memo = stop.memo,
                        bookingUrl = stop.bookingUrl?.let(::sanitizeAiBookingUrl),
                        isLodging = stop.isLodging,
                    )
                },
            )
        },
    )

internal fun sanitizeAiBookingUrl(value: String): String? {
    val candidate = value.trim()
    if (candidate.isEmpty() || candidate.length > 2048) return null
    // URI throws on malformed syntax, and runCatching turns that into null.
    return runCatching {
        val uri = URI(candidate)
        val hasHttpScheme = uri.scheme.equals("http", ignoreCase = true) || uri.scheme.equals("https", ignoreCase = true)
        if (hasHttpScheme && !uri.host.isNullOrBlank()) candidate else null
    }.getOrNull()
}
