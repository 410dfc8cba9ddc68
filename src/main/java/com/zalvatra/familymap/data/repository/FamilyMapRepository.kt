/*
 * Forwards each call straight to FamilyMapApi and adds no caching, retries or mapping, so results
 * and exceptions are the api's own. Queries default to a fresh, empty query object, and snapshot
 * combines three list calls into one value.
 */
package com.zalvatra.familymap.data.repository

import com.zalvatra.familymap.data.model.AuthDto
import com.zalvatra.familymap.data.model.AuthSessionDto
import com.zalvatra.familymap.data.model.CompleteItineraryDto
import com.zalvatra.familymap.data.model.CompleteItineraryRequest
import com.zalvatra.familymap.data.model.CreateItineraryRequest
import com.zalvatra.familymap.data.model.DeleteItineraryDto
import com.zalvatra.familymap.data.model.ItineraryDto
import com.zalvatra.familymap.data.model.NaverDrivingRouteDto
import com.zalvatra.familymap.data.model.NaverDrivingRouteRequest
import com.zalvatra.familymap.data.model.NaverPlaceSearchDto
import com.zalvatra.familymap.data.model.PhotoDto
import com.zalvatra.familymap.data.model.PhotosQuery
import com.zalvatra.familymap.data.model.PlaceDto
import com.zalvatra.familymap.data.model.PlacesQuery
import com.zalvatra.familymap.data.model.TripDto
import com.zalvatra.familymap.data.model.TripsQuery
import com.zalvatra.familymap.data.model.UpdateItineraryRequest
import com.zalvatra.familymap.data.network.FamilyMapApi
import com.zalvatra.familymap.data.upload.ImportCommitDto
import com.zalvatra.familymap.data.upload.ImportCommitRequest
import com.zalvatra.familymap.data.upload.PhotoUploadRequest

class FamilyMapRepository(
    private val api: FamilyMapApi,
) {
    fun login(passcode: String): AuthDto = api.authenticate(passcode)

    fun session(): AuthSessionDto = api.getSession()

    /**
     * Default arguments are built per call, so each call without a query sends a new TripsQuery().
     */
    fun trips(query: TripsQuery = TripsQuery()): List<TripDto> = api.getTrips(query)

    fun places(query: PlacesQuery = PlacesQuery()): List<PlaceDto> = api.getPlaces(query)

    fun photos(query: PhotosQuery = PhotosQuery()): List<PhotoDto> = api.getPhotos(query)

    /**
     * Returns nothing; failures reach callers only as exceptions thrown by the api.
     */
    fun deletePlace(id: String) {
        api.deletePlace(id)
    }

    fun deletePhoto(id: String) {
        api.deletePhoto(id)
    }

    fun itineraries(): List<ItineraryDto> = api.getItineraries()

    fun itinerary(id: String): ItineraryDto = api.getItinerary(id)

    fun createItinerary(request: CreateItineraryRequest): ItineraryDto {
        return api.createItinerary(request)
    }

    fun updateItinerary(id: String, request: UpdateItineraryRequest): ItineraryDto {
        return api.updateItinerary(id, request)
    }

    /**
     * The version is passed through unchanged alongside the id; this class does not check it.
     */
    fun deleteItinerary(id: String, version: Int): DeleteItineraryDto {
        return api.deleteItinerary(id, version)
    }

    fun completeItinerary(id: String, request: CompleteItineraryRequest): CompleteItineraryDto {
        return api.completeItinerary(id, request)
    }

    /**
     * The query string goes to the api as given, with no trimming or empty check here.
     */
    fun searchNaverPlaces(query: String): List<NaverPlaceSearchDto> {
        return api.searchNaverPlaces(query)
    }

    fun naverDrivingRoute(request: NaverDrivingRouteRequest): NaverDrivingRouteDto {
        return api.getNaverDrivingRoute(request)
    }

    fun uploadPhoto(request: PhotoUploadRequest): PhotoDto = api.uploadPhoto(request)

    fun commitImport(request: ImportCommitRequest): ImportCommitDto = api.commitImport(request)

    /**
     * Makes three separate api calls in the order trips, places, photos. They are not atomic, so
     * the lists may reflect different moments, and a failure in any call aborts the snapshot with
     * that exception.
     */
    fun snapshot(): FamilyMapSnapshot {
        return FamilyMapSnapshot(
            trips = trips(),
            places = places(),
            photos = photos(),
        )
    }
}
