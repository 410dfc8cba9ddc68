// Stand-in (stubs/): the AI assistant behind POST api/ai/chat of the stub family server (see
// StubServer.kt). The language model is not rebuilt: this plain planner reads the messages it was
// sent (region, number of days, start date, wished categories), picks places of that region from
// stubs/server/places.json and the family's own trips, and answers with the stream's events:
// status, text_delta, sources, an itinerary draft when a schedule is asked for, then done.
package familymap.stubs.server

import java.time.LocalDate
import java.util.UUID
import kotlinx.serialization.json.JsonObject

class StubAssistant(private val store: StubStore) {
    /** The events of one answer, in the order they are streamed. */
    fun answer(request: JsonObject): List<Pair<String, JsonObject>> {
        val messages = request.objs("messages")
        val question = messages.lastOrNull { it.str("role") == "user" }?.str("content")?.trim()
        if (question.isNullOrEmpty()) throw HttpError(400, "보낼 메시지가 없습니다.")
        val conversation = messages.mapNotNull { it.str("content") }.joinToString("\n")
        val mode = request.str("mode") ?: "auto"
        val selected = request.str("selectedItineraryId")?.let { id -> runCatching { store.itinerary(id) }.getOrNull() }
        val catalog = store.catalogPlaces()
        val regions = catalog.mapNotNull { it.str("region") }.distinct()
        // The latest message wins, then the earlier ones, then the itinerary the chat is about.
        val region = regions.firstOrNull { question.contains(it) }
            ?: regions.filter { conversation.contains(it) }.maxByOrNull { conversation.lastIndexOf(it) }
            ?: regions.firstOrNull { selected?.region?.contains(it) == true }
        val events = mutableListOf("status" to obj("message" to "요청을 살펴보고 있어요"))
        val text = StringBuilder()
        val sources = mutableListOf<JsonObject>()
        var draft: JsonObject? = null
        selected?.let {
            text.append("「${it.title}」 일정을 참고했어요. ")
            sources += obj("type" to "itinerary", "title" to it.title, "label" to "내 일정 · ${it.title}")
        }
        if (region == null) {
            text.append("어느 지역으로 가실지 알려 주시면 도와드릴게요. 지금 찾아볼 수 있는 지역은 ${regions.joinToString(", ")}입니다.")
        } else {
            events += "status" to obj("message" to "$region 장소를 찾고 있어요")
            val wished = CATEGORY_WORDS.filterValues { words -> words.any { question.contains(it) } }.keys
            val inRegion = catalog.filter { it.str("region") == region }
            val spots = inRegion.filter { it.str("category") != "LODGING" }.sortedByDescending { it.str("category") in wished }
            val lodging = inRegion.firstOrNull { it.str("category") == "LODGING" }
            val memories = store.trips(mapOf("region" to region))
            val wantsDraft = mode == "itinerary" ||
                (mode == "auto" && listOf("일정", "계획", "코스", "짜 줘", "짜줘").any { question.contains(it) })
            if (wantsDraft) {
                val days = dayCount(conversation) ?: selected?.days?.size?.takeIf { it > 0 } ?: 2
                val start = Regex("""\d{4}-\d{2}-\d{2}""").findAll(conversation).lastOrNull()
                    ?.let { runCatching { LocalDate.parse(it.value) }.getOrNull() }
                    ?: selected?.let { LocalDate.parse(it.startDate) } ?: LocalDate.now().plusDays(7)
                val planned = (0 until days).map { d ->
                    spots.filterIndexed { i, _ -> i % days == d }.take(3) + listOfNotNull(lodging.takeIf { d < days - 1 })
                }
                val title = "$region ${if (days == 1) "당일" else "${days - 1}박 ${days}일"} 여행"
                text.append("$title 일정을 만들어 봤어요.\n")
                planned.forEachIndexed { d, stops ->
                    text.append("${d + 1}일차(${start.plusDays(d.toLong())}): ")
                        .append(stops.joinToString(" → ") { it.str("name").orEmpty() }.ifEmpty { "자유 일정" }).append('\n')
                }
                text.append("마음에 드시면 일정으로 저장해 주세요.")
                draft = obj(
                    "clientRequestId" to UUID.randomUUID().toString(), "title" to title, "region" to region,
                    "startDate" to start.toString(), "endDate" to start.plusDays(days - 1L).toString(),
                    "notes" to "요청: ${question.take(200)}",
                    "days" to planned.mapIndexed { d, stops ->
                        obj(
                            "date" to start.plusDays(d.toLong()).toString(), "position" to d,
                            "summary" to stops.joinToString(", ") { it.str("name").orEmpty() }.ifEmpty { "자유 일정" },
                            "stops" to stops.mapIndexed { j, place -> draftStop(place, j) },
                        )
                    },
                )
                sources += planned.flatten().distinct().map { obj("type" to "place", "title" to it.str("name")) }
            } else {
                text.append("${region}에서 가 볼 만한 곳을 골라 봤어요.\n")
                spots.take(4).forEach { text.append("- ${it.str("name")} (${it.str("roadAddress")})\n") }
                sources += spots.take(4).map { obj("type" to "place", "title" to it.str("name")) }
            }
            if (memories.isNotEmpty()) {
                text.append("\n가족이 ${region}에 다녀온 여행이 ${memories.size}번 있어요: ")
                    .append(memories.joinToString(", ") { it.str("title").orEmpty() })
                sources += memories.map { obj("type" to "memory", "title" to it.str("title"), "label" to "우리 가족 여행 · ${it.str("title")}") }
            }
        }
        // The whole reply is composed before anything is sent and then cut after each whitespace
        // into text_delta events, so in the app it grows only at the pace of the server's stream
        // delay, not as a language model's text arrives while it is written.
        Regex("""(?<=\s)""").split(text.toString().trim()).forEach { events += "text_delta" to obj("delta" to it) }
        if (sources.isNotEmpty()) events += "sources" to obj("sources" to sources)
        draft?.let { events += "itinerary" to obj("draft" to it) }
        events += "done" to obj("conversationId" to UUID.randomUUID().toString(), "model" to "stub-planner")
        return events
    }

    /** "2박 3일" gives 3, "3일" gives 3 (not "5월 12일"), "당일" gives 1; at most 7. */
    private fun dayCount(text: String): Int? {
        val nights = Regex("""(\d+)\s*박""").findAll(text).lastOrNull()?.groupValues?.get(1)?.toIntOrNull()
        val days = Regex("""(?<!\d)(?<!월 )(?<!월)(\d+)\s*일(?!차)""").findAll(text).lastOrNull()?.groupValues?.get(1)?.toIntOrNull()
        return (nights?.plus(1) ?: days ?: if (text.contains("당일")) 1 else null)?.coerceIn(1, 7)
    }

    private fun draftStop(place: JsonObject, position: Int): JsonObject {
        val isLodging = place.str("category") == "LODGING"
        return obj(
            "name" to place.str("name"), "address" to place.str("address"), "roadAddress" to place.str("roadAddress"),
            "lat" to place.num("lat"), "lng" to place.num("lng"), "category" to place.str("category"),
            "sourceType" to "NAVER_LOCAL", "sourceRef" to place.str("id"), "position" to position,
            "plannedTime" to if (isLodging) "20:00" else listOf("10:00", "13:00", "16:00")[position % 3],
            "stayMinutes" to if (isLodging) null else 90, "isLodging" to isLodging,
        )
    }
}
