/*
 * Sends AI chat requests to the backend and streams the server-sent events back as typed
 * AiStreamEvent values. streamChat blocks its caller while it reads the response line by line into
 * SseEventParser, and parseStreamEvent turns each named event into an event object for the
 * callback. activeChatCall is the state shared with cancelChat, and both touch it only under the
 * same lock. HTTP, connection and decoding failures become ApiHttpException or
 * ApiProtocolException.
 */
package com.zalvatra.familymap.data.ai

import com.zalvatra.familymap.data.model.ApiEnvelope
import com.zalvatra.familymap.data.model.ApiHttpException
import com.zalvatra.familymap.data.model.ApiProtocolException
import com.zalvatra.familymap.data.model.FamilyMapJson
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Call
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class AiRepository(
    sharedClient: OkHttpClient,
    baseUrl: String,
    private val json: Json = FamilyMapJson.instance,
) {
    /**
     * Derived from the shared client, so it keeps that client's pool and dispatcher. The 90-second
     * read timeout allows long silences between stream events.
     */
    private val client = sharedClient.newBuilder()
        .readTimeout(90, TimeUnit.SECONDS)
        .build()
    private val baseHttpUrl = (baseUrl.trimEnd('/') + "/").toHttpUrl()

    @Volatile
    private var activeChatCall: Call? = null

    /**
     * Blocks until the stream ends, fails or is cancelled, and onEvent runs on the calling thread
     * for each recognised event.
     */
    fun streamChat(
        request: AiChatRequest,
        onEvent: (AiStreamEvent) -> Unit,
    ) {
        val okhttpRequest = Request.Builder()
            .url(url("api/ai/chat"))
            .header("Accept", "text/event-stream")
            .post(json.encodeToString(AiChatRequest.serializer(), request).toRequestBody(JSON_MEDIA_TYPE))
            .build()
        val call = client.newCall(okhttpRequest)
        // Published before execute so that cancelChat can reach a call that is still connecting.
        synchronized(this) { activeChatCall = call }
        try {
            call.execute().use { response ->
                if (!response.isSuccessful) {
                    // On an error status the whole body is read so that the server's error message
                    // can replace the generic text.
                    val rawBody = response.body?.string().orEmpty()
                    throw ApiHttpException(
                        statusCode = response.code,
                        message = extractErrorMessage(rawBody)
                            ?: "AI 요청에 실패했습니다. (HTTP ${response.code})",
                    )
                }
                val source = response.body?.source()
                    ?: throw ApiProtocolException("AI 응답 본문이 비어 있습니다.")
                // Event names that parseStreamEvent does not know yield null and are dropped
                // without reaching onEvent.
                val parser = SseEventParser { event, data ->
                    parseStreamEvent(event, data)?.let(onEvent)
                }
                while (!source.exhausted()) {
                    parser.accept(source.readUtf8Line())
                }
                // Reached only when the body ends normally.
                parser.finish()
            }
        } catch (error: IOException) {
            // A cancelled call ends the stream silently.
            if (!call.isCanceled()) {
                throw ApiProtocolException("AI 서버와 연결하지 못했습니다.", error)
            }
        } finally {
            synchronized(this) {
                // The identity check keeps an older stream's cleanup from clearing a newer call
                // published in the meantime.
                if (activeChatCall === call) {
                    activeChatCall = null
                }
            }
        }
    }

    fun cancelChat() {
        // Cancelling makes the blocked read throw IOException, which streamChat swallows because
        // the call is cancelled.
        // Locked with the publish in streamChat, so a stream started meanwhile is never cleared here.
        synchronized(this) {
            activeChatCall?.cancel()
            activeChatCall = null
        }
    }

    /**
     * A malformed payload in any known event throws out of the parser callback, which ends the
     * whole stream rather than skipping that event.
     */
    private fun parseStreamEvent(event: String, data: String): AiStreamEvent? =
        try {
            when (event) {
                "status" -> {
                    val payload = json.decodeFromString<AiStatusPayload>(data)
                    AiStreamEvent.Status(payload.message)
                }
                "text_delta" -> {
                    val payload = json.decodeFromString<AiTextDeltaPayload>(data)
                    AiStreamEvent.TextDelta(payload.delta)
                }
                "sources" -> {
                    val payload = json.decodeFromString<AiSourcesPayload>(data)
                    AiStreamEvent.Sources(payload.sources)
                }
                "itinerary" -> {
                    val payload = json.decodeFromString<AiItineraryPayload>(data)
                    AiStreamEvent.Itinerary(payload.draft)
                }
                "done" -> {
                    val payload = json.decodeFromString<AiDonePayload>(data)
                    AiStreamEvent.Done(payload.conversationId, payload.model)
                }
                "error" -> {
                    val payload = json.decodeFromString<AiErrorPayload>(data)
                    AiStreamEvent.Error(payload.message)
                }
                else -> null
            }
        } catch (error: SerializationException) {
            throw ApiProtocolException("AI 스트림 응답을 해석하지 못했습니다.", error)
        }

    /**
     * Reads the full body before checking the status. An envelope error field counts as a failure
     * even on HTTP 2xx and is reported with that response code, and a null data field also throws.
     */
    private inline fun <reified T> execute(request: Request): T {
        val response = try {
            client.newCall(request).execute()
        } catch (error: IOException) {
            throw ApiProtocolException("서버와 연결하지 못했습니다.", error)
        }
        response.use { response ->
            val rawBody = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                throw ApiHttpException(
                    statusCode = response.code,
                    message = extractErrorMessage(rawBody)
                        ?: "요청에 실패했습니다. (HTTP ${response.code})",
                )
            }
            val envelope = try {
                json.decodeFromString<ApiEnvelope<T>>(rawBody)
            } catch (error: SerializationException) {
                throw ApiProtocolException("서버 응답 형식이 올바르지 않습니다.", error)
            }
            if (envelope.error != null) {
                throw ApiHttpException(response.code, envelope.error.message)
            }
            return envelope.data
                ?: throw ApiProtocolException("서버 응답에 data가 없습니다.")
        }
    }

    /**
     * Looks for a JSON object of the form {"error":{"message":...}}. Invalid JSON, a different
     * shape or a missing field all give null through runCatching, so callers fall back to their
     * generic message.
     */
    private fun extractErrorMessage(rawBody: String): String? =
        runCatching {
            json.parseToJsonElement(rawBody)
                .jsonObject["error"]
                ?.jsonObject
                ?.get("message")
                ?.jsonPrimitive
                ?.content
        }.getOrNull()

    /**
     * Paths must be relative. A leading "/" would resolve against the host root and drop the base
     * path.
     */
    private fun url(path: String): HttpUrl =
        baseHttpUrl.resolve(path) ?: throw IllegalArgumentException("Invalid API path: $path")

    companion object {
        private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
    }
}
