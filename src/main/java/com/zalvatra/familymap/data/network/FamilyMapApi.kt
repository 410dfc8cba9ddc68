/*
 * Declares the calls the app makes to its backend. These cover passcode authentication and session
 * lookup; listing trips, places, photos and stats; photo upload, deletion and import commit; place
 * deletion; itinerary listing, reading, creation, update, deletion and completion; and place
 * search and driving routes through the Naver DTOs. Every method returns its result directly
 * instead of suspending or taking a callback.
 */
package com.zalvatra.familymap.data.network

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
import com.zalvatra.familymap.data.model.StatsDto
import com.zalvatra.familymap.data.model.TripDto
import com.zalvatra.familymap.data.model.TripsQuery
import com.zalvatra.familymap.data.model.UpdateItineraryRequest
import com.zalvatra.familymap.data.upload.ImportCommitDto
import com.zalvatra.familymap.data.upload.ImportCommitRequest
import com.zalvatra.familymap.data.upload.PhotoUploadRequest

/**
 * The value comes from the generated BuildConfig, and AuthenticatedImageLoader uses it when no
 * base URL is passed.
 */
val DEFAULT_BASE_URL: String = com.zalvatra.familymap.BuildConfig.API_BASE_URL

interface FamilyMapApi {
    fun authenticate(passcode: String): AuthDto

    fun getSession(): AuthSessionDto

    /**
     * Defaults declared on an interface method apply to every implementation, and Kotlin forbids
     * overrides from declaring their own. A default query object is used when the caller passes
     * none.
     */
    fun getTrips(query: TripsQuery = TripsQuery()): List<TripDto>

    fun getPlaces(query: PlacesQuery = PlacesQuery()): List<PlaceDto>

    fun getPhotos(query: PhotosQuery = PhotosQuery()): List<PhotoDto>

    fun getStats(year: Int? = null): StatsDto

    fun uploadPhoto(request: PhotoUploadRequest): PhotoDto

    fun deletePhoto(id: String)

    fun commitImport(request: ImportCommitRequest): ImportCommitDto

    fun deletePlace(id: String)

    fun getItineraries(): List<ItineraryDto>

    fun getItinerary(id: String): ItineraryDto

    fun createItinerary(request: CreateItineraryRequest): ItineraryDto

    fun updateItinerary(id: String, request: UpdateItineraryRequest): ItineraryDto

    /**
     * Unlike the other deletes, this one needs the itinerary's version from the caller and returns
     * a DTO.
     */
    fun deleteItinerary(id: String, version: Int): DeleteItineraryDto

    fun completeItinerary(id: String, request: CompleteItineraryRequest): CompleteItineraryDto

    fun searchNaverPlaces(query: String): List<NaverPlaceSearchDto>

    fun getNaverDrivingRoute(request: NaverDrivingRouteRequest): NaverDrivingRouteDto
}
