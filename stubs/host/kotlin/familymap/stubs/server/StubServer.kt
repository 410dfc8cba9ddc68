// Stand-in (stubs/): the family's server, which is not to be had, replaced by a small one on the
// JDK's HTTP server that does the work of every endpoint the app calls (shared/gaps/server-api.md)
// in memory: passcode sign-in with the fm_auth cookie, trips/places/photos, chunked multipart
// upload and image bytes, import commit, itineraries, place search, driving route, statistics,
// and the AI chat stream (StubAssistant, a plain stand-in for the language model).
// Run: mvn -B -q test-compile exec:java@stub-server [-Dstub.port=8787] [-Dstub.passcode=...]
package familymap.stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

class StubServer(
    port: Int,
    private val passcode: String,
    /** Pause between streamed events, so the app shows the reply growing. */
    private val streamDelayMs: Long = 20,
    placesFile: File = File("stubs/server/places.json"),
) {
    val store = StubStore(Json.parseToJsonElement(placesFile.readText()).jsonObject.getValue("places").jsonArray.map { it.jsonObject })
    private val assistant = StubAssistant(store)
    private val sessions = ConcurrentHashMap.newKeySet<String>()
    /** Requests ("GET api/photos") answered 503 for now, as a server that is briefly down answers them. */
    val unavailable: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        executor = Executors.newCachedThreadPool { Thread(it, "stub-server").apply { isDaemon = true } }
        createContext("/") { exchange -> exchange.use { handle(it) } }
    }

    val port: Int get() = server.address.port

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.rawPath.trim('/').split('/').map { URLDecoder.decode(it, Charsets.UTF_8) }
            val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
                URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8)
            }
            route(ex, path, query)
        } catch (error: HttpError) {
            send(ex, error.status, obj("error" to obj("message" to error.message)))
        } catch (error: IllegalArgumentException) {
            // Bodies that are not the JSON the endpoint reads.
            send(ex, 400, obj("error" to obj("message" to "요청 형식이 올바르지 않습니다: ${error.message}")))
        } catch (error: Exception) {
            send(ex, 500, obj("error" to obj("message" to "서버 오류: $error")))
        }
    }

    private fun route(ex: HttpExchange, path: List<String>, query: Map<String, String>) {
        val id = path.getOrNull(2).orEmpty()
        // Ids take the third segment of places, photos and itineraries paths.
        val key = ex.requestMethod + " " + path.mapIndexed { i, s ->
            if (i == 2 && path[1] in setOf("places", "photos", "itineraries") && s != "upload") "{id}" else s
        }.joinToString("/")
        if (key in unavailable) throw HttpError(503, "잠시 후 다시 시도해 주세요.")
        if (key == "POST api/auth") return login(ex)
        if (key == "GET api/auth") return data(ex, obj("authenticated" to authenticated(ex)))
        if (!authenticated(ex)) throw HttpError(401, "로그인이 필요합니다.")
        when (key) {
            "GET api/trips" -> data(ex, store.trips(query))
            "GET api/places" -> data(ex, store.places(query))
            "DELETE api/places/{id}" -> data(ex, obj("ok" to true).also { store.deletePlace(id) })
            "GET api/photos" -> data(ex, store.photos(query))
            "DELETE api/photos/{id}" -> data(ex, obj("ok" to true).also { store.deletePhoto(id) })
            "GET api/photos/{id}/file" -> store.photo(id).let { bytes(ex, it.mimeType, it.bytes) }
            "GET api/photos/{id}/thumb" -> store.photo(id).let { bytes(ex, it.thumbType, it.thumb) }
            "POST api/photos/upload" -> {
                val parts = parseMultipart(ex.requestHeaders.getFirst("Content-Type"), ex.requestBody.readBytes())
                val file = parts["file"] ?: throw HttpError(400, "file 파트가 없습니다.")
                val meta = parts["meta"]?.let { Json.parseToJsonElement(String(it.bytes, Charsets.UTF_8)).jsonObject }
                    ?: throw HttpError(400, "meta 파트가 없습니다.")
                data(ex, store.upload(file, meta))
            }
            "POST api/import/commit" -> data(ex, store.commitImport(body(ex)))
            "GET api/stats" -> data(ex, store.stats(query["year"]?.toIntOrNull()))
            "GET api/itineraries" -> data(ex, store.itineraryList())
            "POST api/itineraries" -> data(ex, store.createItinerary(body(ex)), 201)
            "GET api/itineraries/{id}" -> data(ex, store.itinerary(id).toJson())
            "PATCH api/itineraries/{id}" -> data(ex, store.updateItinerary(id, body(ex)))
            "DELETE api/itineraries/{id}" -> data(ex, store.deleteItinerary(id, query["version"]?.toIntOrNull()))
            "POST api/itineraries/{id}/complete" -> data(ex, store.completeItinerary(id, body(ex)))
            "GET api/naver/places/search" -> data(ex, store.searchPlaces(query["q"].orEmpty()))
            "POST api/naver/routes/driving" -> data(ex, store.drivingRoute(body(ex)))
            "POST api/ai/chat" -> stream(ex, assistant.answer(body(ex)))
            else -> throw HttpError(404, "없는 경로입니다: ${ex.requestMethod} ${ex.requestURI.path}")
        }
    }

    private fun login(ex: HttpExchange) {
        val given = body(ex).str("passcode").orEmpty()
        if (given.isBlank()) throw HttpError(400, "암호를 입력해 주세요.")
        // Refused with 403, not 401: a 401 would tell the app its session expired.
        if (given != passcode) throw HttpError(403, "암호가 올바르지 않습니다.")
        val token = UUID.randomUUID().toString()
        sessions += token
        ex.responseHeaders.add("Set-Cookie", "fm_auth=$token; Path=/; Max-Age=2592000; HttpOnly; SameSite=Lax")
        data(ex, obj("ok" to true))
    }

    private fun authenticated(ex: HttpExchange) = ex.requestHeaders["Cookie"].orEmpty()
        .flatMap { it.split(';') }.map { it.trim() }
        .any { it.startsWith("fm_auth=") && it.removePrefix("fm_auth=") in sessions }

    private fun body(ex: HttpExchange): JsonObject =
        Json.parseToJsonElement(ex.requestBody.readBytes().toString(Charsets.UTF_8)) as? JsonObject
            ?: throw HttpError(400, "JSON 객체 본문이 필요합니다.")

    private fun data(ex: HttpExchange, value: Any, status: Int = 200) = send(ex, status, obj("data" to value))

    private fun send(ex: HttpExchange, status: Int, body: JsonObject) =
        bytes(ex, "application/json; charset=utf-8", body.toString().toByteArray(Charsets.UTF_8), status)

    private fun bytes(ex: HttpExchange, type: String, bytes: ByteArray, status: Int = 200) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    /** Server-sent events, one frame each, then the connection closes. */
    private fun stream(ex: HttpExchange, events: List<Pair<String, JsonObject>>) {
        ex.responseHeaders.set("Content-Type", "text/event-stream; charset=utf-8")
        ex.responseHeaders.set("Cache-Control", "no-cache")
        ex.responseHeaders.set("Connection", "close")
        ex.sendResponseHeaders(200, 0)
        val out = ex.responseBody
        try {
            events.forEach { (name, payload) ->
                out.write("event: $name\ndata: $payload\n\n".toByteArray(Charsets.UTF_8))
                out.flush()
                Thread.sleep(streamDelayMs)
            }
        } catch (stopped: IOException) {
            // The app cancelled the reply and closed the connection.
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val port = System.getProperty("stub.port", "8787").toInt()
            val server = StubServer(port, System.getProperty("stub.passcode", "0000")).start()
            println("Family map stub server on http://127.0.0.1:${server.port}/ (passcode from stub.passcode)")
            Thread.currentThread().join()
        }
    }
}
