package com.zalvatra.familymap

import com.zalvatra.familymap.data.model.PhotoDto
import com.zalvatra.familymap.data.model.PlaceDto
import com.zalvatra.familymap.data.model.TripDto
import com.zalvatra.familymap.data.repository.FamilyMapSnapshot
import com.zalvatra.familymap.data.upload.GpsOverrideDto
import com.zalvatra.familymap.data.upload.ImportCommitRequest
import com.zalvatra.familymap.data.upload.ImportPlaceRequest
import com.zalvatra.familymap.data.upload.ImportTripRequest
import com.zalvatra.familymap.data.upload.PhotoUploadMetaDto
import com.zalvatra.familymap.data.upload.PhotoUploadRequest
import com.zalvatra.familymap.data.upload.SelectedPhoto
import com.zalvatra.familymap.data.upload.UploadTripMode
import com.zalvatra.familymap.data.upload.UploadUiState
import com.zalvatra.familymap.ui.model.AppUiState
import com.zalvatra.familymap.ui.model.UiPhoto
import com.zalvatra.familymap.ui.model.UiPlace
import com.zalvatra.familymap.ui.model.UiStats
import com.zalvatra.familymap.ui.model.UiTrip
import java.io.InputStream
import java.time.YearMonth
import java.time.ZoneId
import java.util.Locale

internal fun SelectedPhoto.toUploadRequest(
    gpsOverride: GpsOverrideDto,
    openStream: () -> InputStream,
): PhotoUploadRequest =
    PhotoUploadRequest(
        displayName = displayName,
        mimeType = mimeType,
        sizeBytes = -1L,
        meta = PhotoUploadMetaDto(
            clientPhotoId = clientPhotoId,
            fileLastModifiedMs = lastModified,
            source = sourceMeta,
            gpsOverride = gpsOverride,
        ),
        openStream = openStream,
    )

internal fun UploadUiState.toCommitRequest(serverIdByClientId: Map<String, String>): ImportCommitRequest {
    // Client ids with no entry in serverIdByClientId are dropped here and in each cluster below.
    val unassigned = unassignedPhotoIds.mapNotNull { serverIdByClientId[it] }.toMutableList()
    val places = mutableListOf<ImportPlaceRequest>()
    clusters.forEach { draft ->
        val coordinates = draft.coordinatesOrNull()
        val ids = draft.photoIds.mapNotNull { serverIdByClientId[it] }
        if (coordinates == null) {
            // Clusters without usable coordinates cannot become places, so their photos join the
            // unassigned list.
            unassigned += ids
        } else {
            places += ImportPlaceRequest(
                name = draft.name.trim().ifEmpty { "이름 없는 장소" },
                lat = coordinates.first,
                lng = coordinates.second,
                visitDate = draft.visitDate,
                visitTime = draft.visitTime.takeIf(String::isNotBlank),
                category = draft.category,
                photoIds = ids,
            )
        }
    }
    // newTrip is set only in NEW mode and tripId only in EXISTING mode. In any other mode both are
    // null.
    return ImportCommitRequest(
        importId = clientImportId,
        newTrip = if (tripMode == UploadTripMode.NEW) {
            ImportTripRequest(
                title = tripDraft.title.trim(),
                region = tripDraft.region.trim(),
                startDate = tripDraft.startDate,
                endDate = tripDraft.endDate,
                review = tripDraft.review.trim().ifEmpty { null },
            )
        } else {
            null
        },
        tripId = existingTripId.takeIf { tripMode == UploadTripMode.EXISTING },
        places = places,
        unassignedPhotoIds = unassigned.distinct(),
    )
}

/**
 * Locale.US keeps a dot as the decimal separator on any device, so 37.5 becomes "37.500000".
 */
internal fun Double.formatCoordinate(): String =
    String.format(Locale.US, "%.6f", this)

internal fun FamilyMapSnapshot.toUiState(previous: AppUiState): AppUiState {
    val photosByPlace = photos.groupBy(PhotoDto::placeId)
    val placeNames = places.associate { place -> place.id to place.name }
    val uiPhotos = photos.map { photo -> photo.toUi(placeNames[photo.placeId]) }
    // The zip pairs each PhotoDto with its UiPhoto by position, which relies on uiPhotos being
    // mapped from photos in the same order.
    val uiPhotosByTrip = photos
        .zip(uiPhotos)
        .groupBy({ it.first.tripId }, { it.second })

    val uiPlaces = places.map { place ->
        place.toUi(photosByPlace[place.id].orEmpty())
    }
    val placesByTrip = uiPlaces.groupBy(UiPlace::tripId)
    val uiTrips = trips.map { trip ->
        trip.toUi(
            places = placesByTrip[trip.id].orEmpty(),
            fallbackPhotos = uiPhotosByTrip[trip.id].orEmpty(),
        )
    }

    // Counts are sorted descending, and ties are broken by key, so topCategory is stable. A null
    // category sorts before named ones.
    val categories = uiPlaces.groupingBy(UiPlace::category).eachCount()
        .entries
        .sortedWith(compareByDescending<Map.Entry<String?, Int>> { it.value }.thenBy { it.key })
        .map { entry -> entry.key to entry.value }
    val regions = trips.groupingBy(TripDto::region).eachCount()
    // On equal ratings, maxByOrNull keeps the first place in list order.
    val bestPlace = uiPlaces
        .filter { place -> place.rating != null }
        .maxByOrNull { place -> place.rating ?: 0 }
    val bestTrip = uiTrips.find { trip -> trip.id == bestPlace?.tripId }
    val zone = ZoneId.of("Asia/Seoul")
    val nowMonth = YearMonth.now(zone)
    // Only the first seven characters, the "yyyy-MM" prefix, are kept so they match
    // YearMonth.toString(). Shorter dates are skipped.
    val tripsByMonth = trips
        .mapNotNull { trip -> trip.startDate.takeIf { it.length >= 7 }?.take(7) }
        .groupingBy { it }
        .eachCount()
    // This gives twelve entries, oldest first, ending at the current month in Seoul time. Each
    // pairs a month number (1–12) with its trip count.
    val monthlyCounts = (11 downTo 0).map { offset ->
        val month = nowMonth.minusMonths(offset.toLong())
        month.monthValue to (tripsByMonth[month.toString()] ?: 0)
    }

    return previous.copy(
        selectedPlaceId = null,
        trips = uiTrips,
        places = uiPlaces,
        photos = uiPhotos,
        stats = UiStats(
            tripCount = trips.size,
            placeCount = places.size,
            photoCount = photos.size,
            regionCount = trips.map(TripDto::region).distinct().size,
            topCategory = categories.firstOrNull()?.first,
            topRegion = regions.maxByOrNull { it.value }?.key,
            categories = categories,
            bestPlaceName = bestPlace?.name,
            bestPlaceRating = bestPlace?.rating,
            bestPlaceTripTitle = bestTrip?.title,
            bestPlacePhotoUrl = bestPlace?.photos
                ?.firstOrNull()
                ?.let { photo -> photo.thumbUrl.takeIf(String::isNotBlank) ?: photo.fileUrl }
                ?: bestTrip?.coverUrl,
            firstTripDate = trips.minOfOrNull(TripDto::startDate),
            monthlyYear = nowMonth.year,
            monthlyCounts = monthlyCounts,
        ),
    )
}

private fun TripDto.toUi(places: List<UiPlace>, fallbackPhotos: List<UiPhoto>): UiTrip {
    val leadPhoto = coverPhoto
    return UiTrip(
        id = id,
        title = title,
        startDate = startDate,
        endDate = endDate,
        region = region,
        rating = rating,
        review = review,
        coverUrl = leadPhoto?.fileUrl ?: fallbackPhotos.firstOrNull()?.fileUrl
            ?: leadPhoto?.thumbUrl ?: fallbackPhotos.firstOrNull()?.thumbUrl,
        placeCount = placeCount.takeIf { it > 0 } ?: places.size,
        places = places.sortedWith(compareBy(UiPlace::visitDate, UiPlace::visitTime)),
        photos = fallbackPhotos,
    )
}

private fun PlaceDto.toUi(photos: List<PhotoDto>): UiPlace {
    // Photos embedded in the place take precedence over those grouped by placeId.
    val source = this.photos.ifEmpty { photos }
    return UiPlace(
        id = id,
        name = name,
        address = address.orEmpty(),
        latitude = lat,
        longitude = lng,
        visitDate = visitDate,
        visitTime = visitTime,
        category = category,
        rating = rating,
        review = review,
        tripId = tripId,
        photos = source.map { photo -> photo.toUi(name) },
    )
}

private fun PhotoDto.toUi(placeName: String?): UiPhoto =
    UiPhoto(
        id = id,
        thumbUrl = thumbUrl,
        fileUrl = fileUrl,
        takenAt = takenAt,
        placeName = placeName,
        latitude = gpsLat,
        longitude = gpsLng,
    )
