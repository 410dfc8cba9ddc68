package com.zalvatra.familymap

import com.zalvatra.familymap.data.ai.AiItineraryDraftDto
import com.zalvatra.familymap.ui.model.UiItinerary
import com.zalvatra.familymap.ui.model.UiItineraryDay
import com.zalvatra.familymap.ui.model.UiItineraryStop

/**
 * 백엔드 AiItineraryDraftDto → 미리보기용 클라이언트 도메인(UiItinerary).
 */
private fun AiItineraryDraftDto.toPreviewItinerary(): UiItinerary =
    UiItinerary(
        clientRequestId = clientRequestId,
        title = title,
        region = region,
        startDate = startDate,
        endDate = endDate,
        status = "DRAFT",
        version = 0,
        notes = notes,
        days = days.map { d ->
            UiItineraryDay(
                date = d.date,
                position = d.position,
                summary = d.summary,
                stops = d.stops.map { s ->
                    UiItineraryStop(
                        name = s.name,
                        address = s.address.orEmpty(),
                        roadAddress = s.roadAddress.orEmpty(),
                        lat = s.lat,
                        lng = s.lng,
                        category = s.category,
                        sourceType = s.sourceType,
                        sourceRef = s.sourceRef,
                        position = s.position,
                        plannedTime = s.plannedTime,
                        stayMinutes = s.stayMinutes,
                        memo = s.memo,
                        bookingUrl = s.bookingUrl,
                        isLodging = s.isLodging,
                    )
                },
            )
        },
    )
