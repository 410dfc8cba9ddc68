// Stand-in (stubs/): the data of the stub family server (see StubServer.kt), held in memory:
// trips, places, photos (with their bytes), itineraries, and the work of every endpoint on them
// (filters, import commit, itinerary versions and completion, place search over
// stubs/server/places.json, a driving route computed from coordinates, statistics).
package familymap.stubs.server

import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.time.Instant
import java.time.LocalDate
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.serialization.json.JsonObject

class Photo(
    val id: String, val originalName: String, val mimeType: String, val bytes: ByteArray,
    val thumb: ByteArray, val thumbType: String, val width: Int?, val height: Int?,
    val takenAt: String?, val takenAtOffset: Int?, val dateAccuracy: String?,
    val gpsLat: Double?, val gpsLng: Double?, val gpsFromExif: Boolean,
    var tripId: String? = null, var placeId: String? = null, val createdAt: String = now(),
) {
    fun toJson() = obj(
        "id" to id, "originalName" to originalName, "mimeType" to mimeType, "sizeBytes" to bytes.size,
        "width" to width, "height" to height, "takenAt" to takenAt, "takenAtOffset" to takenAtOffset,
        "dateAccuracy" to dateAccuracy, "gpsLat" to gpsLat, "gpsLng" to gpsLng, "gpsFromExif" to gpsFromExif,
        "tripId" to tripId, "placeId" to placeId, "createdAt" to createdAt,
        "fileUrl" to "api/photos/$id/file", "thumbUrl" to "api/photos/$id/thumb",
    )
}

class Place(
    val id: String, val name: String, val address: String?, val lat: Double, val lng: Double,
    val visitDate: String, val visitTime: String?, val category: String, val tripId: String?,
    val rating: Int? = null, val review: String? = null, val createdAt: String = now(),
)

class Trip(
    val id: String, val title: String, var startDate: String, var endDate: String, val region: String,
    val review: String? = null, val rating: Int? = null, val createdAt: String = now(), var updatedAt: String = createdAt,
)

class Itinerary(
    val id: String, var title: String, var region: String, var startDate: String, var endDate: String,
    var notes: String?, var days: List<JsonObject>, var status: String = "PLANNED", var version: Int = 1,
    var completedTripId: String? = null, val createdAt: String = now(), var updatedAt: String = createdAt,
) {
    fun toJson() = obj(
        "id" to id, "title" to title, "region" to region, "startDate" to startDate, "endDate" to endDate,
        "status" to status, "version" to version, "notes" to notes, "completedTripId" to completedTripId,
        "createdAt" to createdAt, "updatedAt" to updatedAt, "days" to days,
    )
}

fun now(): String = Instant.now().toString()

/** Korean words a search or a chat message may use for each category. */
val CATEGORY_WORDS = mapOf(
    "RESTAURANT" to listOf("맛집", "식당", "음식"), "NATURE" to listOf("자연", "바다", "해변", "산"),
    "ACTIVITY" to listOf("체험", "놀이", "액티비티"), "SHOPPING" to listOf("쇼핑", "시장"),
    "LODGING" to listOf("숙소", "호텔", "숙박"), "ATTRACTION" to listOf("관광", "명소", "구경"),
    "CAFE" to listOf("카페", "커피"), "ETC" to listOf("기타"),
)

class StubStore(private val catalog: List<JsonObject>) {
    private val ids = AtomicInteger()
    val trips = linkedMapOf<String, Trip>()
    val places = linkedMapOf<String, Place>()
    val photos = linkedMapOf<String, Photo>()
    val itineraries = linkedMapOf<String, Itinerary>()
    private val imports = hashMapOf<String, JsonObject>()
    private val createdByRequest = hashMapOf<String, String>()

    fun newId(kind: String) = "$kind-${ids.incrementAndGet()}"

    @Synchronized
    fun reset() {
        listOf(trips, places, photos, itineraries, imports, createdByRequest).forEach { it.clear() }
    }

    // ---- trips, places, photos ----

    fun tripJson(trip: Trip): JsonObject {
        val cover = photos.values.firstOrNull { it.tripId == trip.id }
        return obj(
            "id" to trip.id, "title" to trip.title, "startDate" to trip.startDate, "endDate" to trip.endDate,
            "region" to trip.region, "rating" to trip.rating, "review" to trip.review, "coverPhotoId" to cover?.id,
            "createdAt" to trip.createdAt, "updatedAt" to trip.updatedAt, "coverPhoto" to cover?.toJson(),
            "placeCount" to places.values.count { it.tripId == trip.id },
        )
    }

    fun placeJson(place: Place) = obj(
        "id" to place.id, "name" to place.name, "address" to place.address, "lat" to place.lat, "lng" to place.lng,
        "visitDate" to place.visitDate, "visitTime" to place.visitTime, "category" to place.category,
        "rating" to place.rating, "review" to place.review, "tripId" to place.tripId,
        "createdAt" to place.createdAt, "updatedAt" to place.createdAt,
        "photos" to photos.values.filter { it.placeId == place.id }.map { it.toJson() },
        "trip" to trips[place.tripId]?.let { obj("id" to it.id, "title" to it.title, "region" to it.region) },
    )

    @Synchronized
    fun trips(q: Map<String, String>) = trips.values
        .filter { t -> q["region"]?.let { t.region == it } ?: true }
        .filter { t -> q["q"]?.let { listOfNotNull(t.title, t.region, t.review).any { s -> s.contains(it, true) } } ?: true }
        .filter { t -> q["from"]?.let { t.endDate >= it } ?: true }
        .filter { t -> q["to"]?.let { t.startDate <= it } ?: true }
        .sortedByDescending { it.startDate }
        .map(::tripJson)

    @Synchronized
    fun places(q: Map<String, String>): List<JsonObject> {
        val bbox = q["bbox"]?.split(',')?.map { it.toDoubleOrNull() ?: throw HttpError(400, "bbox 형식이 올바르지 않습니다.") }
            ?.also { if (it.size != 4) throw HttpError(400, "bbox 형식이 올바르지 않습니다.") }
        val categories = q["category"]?.split(',')?.toSet()
        val ratingAtLeast = q["rating_gte"]?.toIntOrNull()
        return places.values
            .filter { p -> bbox == null || (p.lng in bbox[0]..bbox[2] && p.lat in bbox[1]..bbox[3]) }
            .filter { p -> categories == null || p.category in categories }
            .filter { p -> q["tripId"]?.let { p.tripId == it } ?: true }
            .filter { p -> ratingAtLeast == null || (p.rating ?: 0) >= ratingAtLeast }
            .filter { p -> q["q"]?.let { listOfNotNull(p.name, p.address, p.review).any { s -> s.contains(it, true) } } ?: true }
            .filter { p -> q["from"]?.let { p.visitDate >= it } ?: true }
            .filter { p -> q["to"]?.let { p.visitDate <= it } ?: true }
            .sortedWith(compareBy({ it.visitDate }, { it.visitTime.orEmpty() }))
            .map(::placeJson)
    }

    @Synchronized
    fun photos(q: Map<String, String>) = photos.values
        .filter { p -> q["placeId"]?.let { p.placeId == it } ?: true }
        .filter { p -> q["tripId"]?.let { p.tripId == it } ?: true }
        .filter { p -> q["unassigned"] != "1" || p.placeId == null }
        .sortedBy { it.takenAt ?: it.createdAt }
        .map { it.toJson() }

    @Synchronized
    fun deletePlace(id: String) {
        places.remove(id) ?: throw HttpError(404, "장소를 찾을 수 없습니다.")
        // The place's photos stay, unassigned.
        photos.values.filter { it.placeId == id }.forEach { it.placeId = null }
    }

    @Synchronized
    fun deletePhoto(id: String) {
        photos.remove(id) ?: throw HttpError(404, "사진을 찾을 수 없습니다.")
    }

    @Synchronized
    fun photo(id: String) = photos[id] ?: throw HttpError(404, "사진을 찾을 수 없습니다.")

    fun upload(file: FormPart, meta: JsonObject): JsonObject {
        if (file.bytes.isEmpty()) throw HttpError(400, "빈 파일은 올릴 수 없습니다.")
        val source = meta["sourceMeta"] as? JsonObject ?: JsonObject(emptyMap())
        val override = meta["gpsOverride"] as? JsonObject
        val image = runCatching { ImageIO.read(ByteArrayInputStream(file.bytes)) }.getOrNull()
        val thumb = image?.let(::thumbnail)
        val photo = Photo(
            id = newId("photo"), originalName = file.fileName ?: "photo",
            mimeType = file.contentType ?: "application/octet-stream", bytes = file.bytes,
            thumb = thumb ?: file.bytes, thumbType = if (thumb != null) "image/jpeg" else file.contentType ?: "application/octet-stream",
            width = image?.width, height = image?.height,
            takenAt = source.str("takenAt"), takenAtOffset = source.int("takenAtOffset"),
            dateAccuracy = source.str("dateAccuracy"),
            gpsLat = override?.num("lat") ?: source.num("gpsLat"), gpsLng = override?.num("lng") ?: source.num("gpsLng"),
            gpsFromExif = override == null && source.num("gpsLat") != null,
        )
        synchronized(this) { photos[photo.id] = photo }
        return photo.toJson()
    }

    /** A JPEG at most 320 px on its longer side. */
    private fun thumbnail(image: BufferedImage): ByteArray? = runCatching {
        val scale = minOf(1.0, 320.0 / max(image.width, image.height))
        val w = max(1, (image.width * scale).roundToInt())
        val h = max(1, (image.height * scale).roundToInt())
        val out = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        out.createGraphics().apply {
            setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR)
            drawImage(image, 0, 0, w, h, null)
            dispose()
        }
        ByteArrayOutputStream().also { ImageIO.write(out, "jpg", it) }.toByteArray()
    }.getOrNull()

    @Synchronized
    fun commitImport(body: JsonObject): JsonObject {
        val importId = body.need("clientImportId")
        // A retried commit answers what the first one made.
        imports[importId]?.let { return it }
        val newPlaces = body.objs("places")
        val unassigned = body.strs("unassignedPhotoIds")
        (newPlaces.flatMap { it.strs("photoIds") } + unassigned).forEach {
            if (it !in photos) throw HttpError(400, "업로드되지 않은 사진입니다: $it")
        }
        newPlaces.forEach { it.need("name"); it.needNum("lat"); it.needNum("lng"); it.date("visitDate") }
        val tripRequest = body["trip"] as? JsonObject
        val trip = when {
            tripRequest != null -> Trip(
                newId("trip"), tripRequest.need("title"), tripRequest.date("startDate"), tripRequest.date("endDate"),
                tripRequest.need("region"), review = tripRequest.str("review"),
            ).also { trips[it.id] = it }
            body.str("tripId") != null -> trips[body.str("tripId")] ?: throw HttpError(404, "여행을 찾을 수 없습니다.")
            else -> null
        }
        val placeIds = newPlaces.map { p ->
            val place = Place(
                newId("place"), p.need("name"), null, p.needNum("lat"), p.needNum("lng"), p.date("visitDate"),
                p.str("visitTime"), p.str("category") ?: "ETC", trip?.id,
            )
            places[place.id] = place
            p.strs("photoIds").forEach { photos.getValue(it).apply { placeId = place.id; tripId = trip?.id } }
            place.id
        }
        unassigned.forEach { photos.getValue(it).tripId = trip?.id }
        // A trip grows to cover the days of the places added to it.
        trip?.apply {
            newPlaces.map { it.need("visitDate") }.let { dates ->
                startDate = (dates + startDate).min()
                endDate = (dates + endDate).max()
            }
            updatedAt = now()
        }
        return obj("tripId" to trip?.id, "placeIds" to placeIds).also { imports[importId] = it }
    }

    // ---- itineraries ----

    @Synchronized
    fun itinerary(id: String) = itineraries[id] ?: throw HttpError(404, "일정을 찾을 수 없습니다.")

    @Synchronized
    fun itineraryList() = itineraries.values.sortedBy { it.startDate }.map { it.toJson() }

    private fun checkVersion(itinerary: Itinerary, version: Int?) {
        if (version != itinerary.version) {
            throw HttpError(409, "다른 곳에서 일정이 먼저 바뀌었습니다. 새로 불러온 뒤 다시 시도해 주세요.")
        }
    }

    /** The written days, with ids for new days and stops and the documented defaults. */
    private fun days(body: JsonObject): List<JsonObject> = body.objs("days").mapIndexed { i, day ->
        obj(
            "id" to (day.str("id") ?: newId("day")), "date" to day.date("date"), "position" to (day.int("position") ?: i),
            "summary" to day.str("summary"),
            "stops" to day.objs("stops").mapIndexed { j, s ->
                obj(
                    "id" to (s.str("id") ?: newId("stop")), "name" to s.need("name"), "address" to s.str("address"),
                    "roadAddress" to s.str("roadAddress"), "lat" to s.needNum("lat"), "lng" to s.needNum("lng"),
                    "category" to (s.str("category") ?: "ETC"), "sourceType" to (s.str("sourceType") ?: "NAVER_LOCAL"),
                    "sourceRef" to s.str("sourceRef"), "position" to (s.int("position") ?: j),
                    "plannedTime" to s.str("plannedTime"), "stayMinutes" to s.int("stayMinutes"), "memo" to s.str("memo"),
                    "bookingUrl" to s.str("bookingUrl"), "isLodging" to (s.bool("isLodging") ?: false),
                )
            },
        )
    }

    private fun Itinerary.write(body: JsonObject) {
        val start = body.date("startDate")
        val end = body.date("endDate")
        if (end < start) throw HttpError(400, "종료일이 시작일보다 빠릅니다.")
        title = body.need("title")
        region = body.need("region")
        startDate = start
        endDate = end
        notes = body.str("notes")
        days = days(body)
    }

    @Synchronized
    fun createItinerary(body: JsonObject): JsonObject {
        val requestId = body.str("clientRequestId")
        requestId?.let { createdByRequest[it] }?.let { itineraries[it] }?.let { return it.toJson() }
        val itinerary = Itinerary(newId("itinerary"), "", "", "", "", null, emptyList()).apply { write(body) }
        itineraries[itinerary.id] = itinerary
        if (requestId != null) createdByRequest[requestId] = itinerary.id
        return itinerary.toJson()
    }

    @Synchronized
    fun updateItinerary(id: String, body: JsonObject): JsonObject {
        val itinerary = itinerary(id)
        checkVersion(itinerary, body.int("version"))
        itinerary.write(body)
        itinerary.version++
        itinerary.updatedAt = now()
        return itinerary.toJson()
    }

    @Synchronized
    fun deleteItinerary(id: String, version: Int?): JsonObject {
        checkVersion(itinerary(id), version)
        itineraries.remove(id)
        return obj("ok" to true)
    }

    @Synchronized
    fun completeItinerary(id: String, body: JsonObject): JsonObject {
        val itinerary = itinerary(id)
        checkVersion(itinerary, body.int("version"))
        if (itinerary.status == "COMPLETED") throw HttpError(409, "이미 완료한 일정입니다.")
        val visitedIds = body.strs("visitedStopIds").toSet()
        if (visitedIds.isEmpty()) throw HttpError(400, "방문한 장소를 하나 이상 골라 주세요.")
        val visited = itinerary.days.flatMap { day -> day.objs("stops").filter { it.str("id") in visitedIds }.map { day to it } }
        if (visited.size != visitedIds.size) throw HttpError(400, "일정에 없는 장소가 있습니다.")
        val trip = Trip(newId("trip"), itinerary.title, itinerary.startDate, itinerary.endDate, itinerary.region, review = itinerary.notes)
        trips[trip.id] = trip
        val placeIds = visited.map { (day, stop) ->
            Place(
                newId("place"), stop.need("name"), stop.str("address") ?: stop.str("roadAddress"), stop.needNum("lat"),
                stop.needNum("lng"), day.need("date"), stop.str("plannedTime"), stop.str("category") ?: "ETC", trip.id,
            ).also { places[it.id] = it }.id
        }
        itinerary.status = "COMPLETED"
        itinerary.completedTripId = trip.id
        itinerary.version++
        itinerary.updatedAt = now()
        return obj("itinerary" to itinerary.toJson(), "tripId" to trip.id, "createdPlaceIds" to placeIds)
    }

    // ---- place search, driving route, statistics ----

    /** Catalog places matching every word of the query (name, address, region or category word). */
    fun searchPlaces(query: String): List<JsonObject> {
        val words = query.split(Regex("\\s+")).filter { it.isNotBlank() }
        if (words.isEmpty()) return emptyList()
        return catalog.filter { place ->
            val text = listOfNotNull(place.str("name"), place.str("address"), place.str("roadAddress"), place.str("region"))
                .joinToString(" ") + " " + CATEGORY_WORDS[place.str("category")].orEmpty().joinToString(" ")
            words.all { text.contains(it, ignoreCase = true) }
        }.map { searchResult(it) }
    }

    fun searchResult(place: JsonObject) = obj(
        "id" to place.str("id"), "name" to place.str("name"), "category" to place.str("category"),
        "address" to place.str("address"), "roadAddress" to place.str("roadAddress"),
        "lat" to place.num("lat"), "lng" to place.num("lng"), "link" to place.str("link"),
    )

    fun catalogPlaces() = catalog

    /** Straight legs through start, waypoints and goal, a point every ~2 km; 40 km/h on average. */
    fun drivingRoute(body: JsonObject): JsonObject {
        fun point(o: JsonObject?) = o?.let { it.needNum("lat") to it.needNum("lng") } ?: throw HttpError(400, "출발지와 도착지가 필요합니다.")
        // Like the real route service: one start, one goal and at most 15 waypoints a request.
        if (body.objs("waypoints").size > 15) throw HttpError(400, "경유지는 15곳까지 지정할 수 있습니다.")
        val stops = listOf(point(body["start"] as? JsonObject)) +
            body.objs("waypoints").map(::point) + listOf(point(body["goal"] as? JsonObject))
        val path = mutableListOf(stops.first())
        stops.zipWithNext { a, b ->
            val steps = (metersBetween(a, b) / 2000).toInt().coerceIn(1, 50)
            for (k in 1..steps) {
                path += (a.first + (b.first - a.first) * k / steps) to (a.second + (b.second - a.second) * k / steps)
            }
        }
        // Distance is summed over straight segments between the interpolated points, and the
        // duration assumes a steady 40 km/h, so neither follows roads or traffic as a driving
        // route service does; a 10 km straight line gives 10000 m and 900000 ms.
        val distance = path.zipWithNext(::metersBetween).sum()
        return obj(
            "provider" to "stub", "mode" to "driving", "engine" to "straight-line",
            "option" to (body.str("option") ?: "traoptimal"), "distanceMeters" to distance.roundToInt().toDouble(),
            "durationMillis" to (distance / (40_000.0 / 3_600_000.0)).roundToInt().toDouble(),
            "path" to path.map { obj("lat" to it.first, "lng" to it.second) },
        )
    }

    @Synchronized
    fun stats(year: Int?): JsonObject {
        val years = trips.values.mapNotNull { it.startDate.take(4).toIntOrNull() }
        val byYear = years.groupingBy { it }.eachCount().toSortedMap(reverseOrder())
        val selectedYear = year ?: byYear.keys.firstOrNull() ?: LocalDate.now().year
        val months = trips.values.filter { it.startDate.startsWith("$selectedYear-") }
            .mapNotNull { it.startDate.substring(5, 7).toIntOrNull() }.groupingBy { it }.eachCount()
        val regions = trips.values.groupingBy { it.region }.eachCount()
        return obj(
            "tripCount" to trips.size, "placeCount" to places.size, "photoCount" to photos.size,
            "regionCount" to regions.size,
            "topRegions" to regions.entries.sortedWith(compareByDescending<Map.Entry<String, Int>> { it.value }.thenBy { it.key })
                .take(5).map { obj("region" to it.key, "count" to it.value) },
            "avgTripRating" to trips.values.mapNotNull { it.rating }.takeIf { it.isNotEmpty() }?.average(),
            "avgPlaceRating" to places.values.mapNotNull { it.rating }.takeIf { it.isNotEmpty() }?.average(),
            "byYear" to byYear.map { obj("year" to it.key, "count" to it.value) },
            "byMonth" to (1..12).map { obj("month" to it, "count" to (months[it] ?: 0)) },
            "year" to selectedYear,
        )
    }
}

/** Great-circle distance in meters between two (lat, lng) points. */
fun metersBetween(a: Pair<Double, Double>, b: Pair<Double, Double>): Double {
    val rad = Math.PI / 180
    val h = sin((b.first - a.first) * rad / 2).let { it * it } +
        cos(a.first * rad) * cos(b.first * rad) * sin((b.second - a.second) * rad / 2).let { it * it }
    return 2 * 6_371_000 * asin(sqrt(h))
}
