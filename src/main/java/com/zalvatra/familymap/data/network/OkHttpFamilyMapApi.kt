/*
 * Implements FamilyMapApi on top of OkHttp: each method builds a URL relative to the base URL,
 * encodes a JSON body (or a multipart form for photo upload), and runs the call synchronously on
 * the calling thread. Typed results all pass through execute. It turns I/O failures into
 * ApiProtocolException and non-2xx statuses into ApiHttpException, using the server's error
 * message when one can be parsed. It then unwraps the ApiEnvelope around the result. Deleting a
 * place or photo uses executeIdempotentDelete, which returns nothing and treats 404 as success.
 * Both paths report a 401 to FamilySessionExpiryMonitor before throwing.
 */
package com.zalvatra.familymap.data.network

import com.zalvatra.familymap.data.model.ApiEnvelope
import com.zalvatra.familymap.data.model.ApiHttpException
import com.zalvatra.familymap.data.model.ApiProtocolException
import com.zalvatra.familymap.data.model.AuthDto
import com.zalvatra.familymap.data.model.AuthRequest
import com.zalvatra.familymap.data.model.AuthSessionDto
import com.zalvatra.familymap.data.model.CompleteItineraryDto
import com.zalvatra.familymap.data.model.CompleteItineraryRequest
import com.zalvatra.familymap.data.model.CreateItineraryRequest
import com.zalvatra.familymap.data.model.DeleteItineraryDto
import com.zalvatra.familymap.data.model.FamilyMapJson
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
import com.zalvatra.familymap.data.upload.PhotoUploadMetaDto
import com.zalvatra.familymap.data.upload.PhotoUploadRequest

import java.io.IOException

import kotlinx.serialization.SerializationException
import kotlinx.serialization.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class OkHttpFamilyMapApi(
    private val client: OkHttpClient,
    baseUrl: String = DEFAULT_BASE_URL,
    private val json: Json = FamilyMapJson.instance,
) : FamilyMapApi {
    /**
     * Trailing slashes are trimmed and exactly one is added so that resolve treats the base as a
     * directory. For example, a base path "/v1" or "/v1//" becomes "/v1/", and "api/trips"
     * resolves to "/v1/api/trips". Without the slash, resolve would replace the last segment "v1"
     * instead of appending to it.
     */
    internal val baseHttpUrl = "${baseUrl.trimEnd('/')}/".toHttpUrl()

    override fun authenticate(passcode: String): AuthDto {
        val body = json.encodeToString(AuthRequest.serializer(), AuthRequest(passcode))
            .toRequestBody(JSON_MEDIA_TYPE)
        val request = Request.Builder()
            .url(url("api/auth"))
            .post(body)
            .build()
        return execute(request)
    }

    override fun getSession(): AuthSessionDto =
        get(url("api/auth"))

    /**
     * Null or blank filters are left out of the URL entirely rather than sent as empty parameters.
     */
    override fun getTrips(query: TripsQuery): List<TripDto> =
        get(
            urlBuilder("api/trips").apply {
                addIfNotBlank("region", query.region)
                addIfNotBlank("q", query.text)
                addIfNotBlank("from", query.from)
                addIfNotBlank("to", query.to)
            }.build(),
        )

    override fun getPlaces(query: PlacesQuery): List<PlaceDto> =
        get(
            urlBuilder("api/places").apply {
                addIfNotBlank("bbox", query.bounds?.asApiValue())
                // An empty category set becomes null and is skipped. Otherwise the categories are
                // sorted and comma-joined, so {"cafe", "beach"} always becomes "beach,cafe"
                // whatever the set's iteration order.
                addIfNotBlank("category", query.categories.takeIf { it.isNotEmpty() }?.sorted()?.joinToString(","))
                addIfNotBlank("tripId", query.tripId)
                addIfNotBlank("rating_gte", query.ratingAtLeast?.toString())
                addIfNotBlank("q", query.text)
                addIfNotBlank("from", query.from)
                addIfNotBlank("to", query.to)
            }.build(),
        )

    override fun getPhotos(query: PhotosQuery): List<PhotoDto> =
        get(
            urlBuilder("api/photos").apply {
                addIfNotBlank("placeId", query.placeId)
                addIfNotBlank("tripId", query.tripId)
                // The flag is sent as unassigned=1 only when true; false adds no parameter at all.
                if (query.unassignedOnly) addQueryParameter("unassigned", "1")
            }.build(),
        )

    override fun deletePlace(id: String) {
        Request.Builder()
            .url(url("api/places/$id"))
            .delete()
            .build()
            .executeIdempotentDelete()
    }

    /**
     * A null year leaves the parameter out, so the server receives no year filter.
     */
    override fun getStats(year: Int?): StatsDto =
        get(
            urlBuilder("api/stats").apply {
                addIfNotBlank("year", year?.toString())
            }.build(),
        )

    override fun deletePhoto(id: String) {
        Request.Builder()
            .url(url("api/photos/$id"))
            .delete()
            .build()
            .executeIdempotentDelete()
    }

    override fun getItineraries(): List<ItineraryDto> =
        get(url("api/itineraries"))

    override fun getItinerary(id: String): ItineraryDto =
        get(url("api/itineraries/$id"))

    override fun createItinerary(request: CreateItineraryRequest): ItineraryDto {
        val requestBody = json.encodeToString(CreateItineraryRequest.serializer(), request)
            .toRequestBody(JSON_MEDIA_TYPE)
        return execute(Request.Builder().url(url("api/itineraries")).post(requestBody).build())
    }

    override fun updateItinerary(id: String, request: UpdateItineraryRequest): ItineraryDto {
        val requestBody = json.encodeToString(UpdateItineraryRequest.serializer(), request)
            .toRequestBody(JSON_MEDIA_TYPE)
        return execute(Request.Builder().url(url("api/itineraries/$id")).patch(requestBody).build())
    }

    /**
     * The version goes in the query string because the request has no body. This delete goes
     * through execute, so, unlike place and photo deletes, a 404 here throws and the envelope's
     * data must be present.
     */
    override fun deleteItinerary(id: String, version: Int): DeleteItineraryDto =
        execute(
            Request.Builder()
                .url(urlBuilder("api/itineraries/$id").addQueryParameter("version", version.toString()).build())
                .delete()
                .build(),
        )

    override fun completeItinerary(id: String, request: CompleteItineraryRequest): CompleteItineraryDto {
        val requestBody = json.encodeToString(CompleteItineraryRequest.serializer(), request)
            .toRequestBody(JSON_MEDIA_TYPE)
        return execute(
            Request.Builder()
                .url(url("api/itineraries/$id/complete"))
                .post(requestBody)
                .build(),
        )
    }

    /**
     * The text is trimmed but still sent when empty, giving an empty q parameter.
     */
    override fun searchNaverPlaces(query: String): List<NaverPlaceSearchDto> =
        get(
            urlBuilder("api/naver/places/search")
                .addQueryParameter("q", query.trim())
                .build(),
        )

    override fun getNaverDrivingRoute(request: NaverDrivingRouteRequest): NaverDrivingRouteDto {
        val requestBody = json.encodeToString(NaverDrivingRouteRequest.serializer(), request)
            .toRequestBody(JSON_MEDIA_TYPE)
        return execute(Request.Builder().url(url("api/naver/routes/driving")).post(requestBody).build())
    }

    /**
     * The file part is streamed from request.openStream instead of being loaded into memory. An
     * unparseable mimeType yields a null media type rather than an exception. The meta part is the
     * JSON encoding of request.meta sent as a plain form field.
     */
    override fun uploadPhoto(request: PhotoUploadRequest): PhotoDto {
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart(
                "file",
                request.fileName,
                StreamingRequestBody(
                    mediaType = request.mimeType.toMediaTypeOrNull(),
                    length = request.contentLength,
                    openStream = request.openStream,
                ),
            )
            .addFormDataPart("meta", json.encodeToString(PhotoUploadMetaDto.serializer(), request.meta))
            .build()

        return execute(
            Request.Builder()
                .url(url("api/photos/upload"))
                .post(body)
                .build(),
        )
    }

    override fun commitImport(request: ImportCommitRequest): ImportCommitDto {
        val requestBody = json.encodeToString(ImportCommitRequest.serializer(), request)
            .toRequestBody(JSON_MEDIA_TYPE)
        return execute(
            Request.Builder()
                .url(url("api/import/commit"))
                .post(requestBody)
                .build(),
        )
    }

    /**
     * Reified so that execute can look up the serializer for T at the call site.
     */
    private inline fun <reified T : Any> get(url: HttpUrl): T =
        execute(Request.Builder().url(url).get().build())

    private inline fun <reified T : Any> execute(request: Request): T {
        val response = try {
            client.newCall(request).execute()
        } catch (error: IOException) {
            throw ApiProtocolException("서버에 연결할 수 없습니다.", error)
        }

        return response.use {
            // The body is read in full before the status check so that an error body can still be
            // parsed for its message. A missing body becomes an empty string.
            val rawBody = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                // The 401 is reported before the exception is thrown, so the monitor is told even
                // if the caller catches the exception.
                if (response.code == 401) FamilySessionExpiryMonitor.reportUnauthorized()
                throw ApiHttpException(
                    statusCode = response.code,
                    message = extractErrorMessage(rawBody)
                        ?: "요청에 실패했습니다. (HTTP ${response.code})",
                )
            }

            // The data serializer for T is looked up in the Json instance's serializers module and
            // wrapped in the envelope serializer. Any mismatch between the body and that shape
            // becomes an ApiProtocolException.
            val envelope = try {
                json.decodeFromString(ApiEnvelope.serializer(json.serializersModule.serializer<T>()), rawBody)
            } catch (error: SerializationException) {
                throw ApiProtocolException("서버 응답 형식이 올바르지 않습니다.", error)
            }

            // A successful status can still carry an error. In that case the exception takes the
            // 2xx status code with the server's message.
            envelope.error?.let { throw ApiHttpException(response.code, it.message) }
            // A null data field is treated as a protocol fault, so callers always get a non-null
            // T.
            envelope.data ?: throw ApiProtocolException("서버 응답에 data가 없습니다.")
        }
    }

    // A 404 means the resource is already gone, so it counts as success.
    private fun Request.executeIdempotentDelete() {
        // Connection failures are mapped the same way as in execute. A 2xx or 404 response is not
        // decoded at all, so its body may have any shape.
        val response = try {
            client.newCall(this).execute()
        } catch (error: IOException) {
            throw ApiProtocolException("서버에 연결할 수 없습니다.", error)
        }

        response.use {
            if (!response.isSuccessful && response.code != 404) {
                if (response.code == 401) FamilySessionExpiryMonitor.reportUnauthorized()
                // The body is read only on the failure path, solely to extract an error message.
                val body = response.body?.string().orEmpty()
                throw ApiHttpException(
                    statusCode = response.code,
                    message = extractErrorMessage(body)
                        ?: "요청에 실패했습니다. (HTTP ${response.code})",
                )
            }
        }
    }

    /**
     * Reads error.message from a body shaped like an envelope. Any step can fail: the body may not
     * be JSON, may not be an object, or may lack the field or have it in the wrong shape.
     * runCatching turns every such case into null, and callers then fall back to a generic message
     * with the status code.
     */
    private fun extractErrorMessage(rawBody: String) = runCatching {
        json.parseToJsonElement(rawBody)
            .jsonObject["error"]
            ?.jsonObject
            ?.get("message")
            ?.jsonPrimitive
            ?.content
    }.getOrNull()

    /**
     * resolve returns null when the path cannot form a valid URL. requireNotNull turns that into
     * an IllegalArgumentException naming the path.
     */
    private fun url(path: String): HttpUrl = requireNotNull(baseHttpUrl.resolve(path)) {
        "Invalid API path: $path"
    }

    /**
     * Returns a builder so that query parameters can be added to the resolved URL.
     */
    private fun urlBuilder(path: String): HttpUrl.Builder = url(path).newBuilder()

    /**
     * Null, empty and whitespace-only values are all skipped, so callers can pass optional filters
     * directly.
     */
    private fun HttpUrl.Builder.addIfNotBlank(name: String, value: String?) {
        if (!value.isNullOrBlank()) addQueryParameter(name, value)
    }

    private companion object {
        /**
         * Shared by every JSON request body; the multipart upload sets its own content types
         * instead.
         */
        val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
    }
}
