// Stand-in (stubs/): JSON helpers of the stub family server (see StubServer.kt). Builds and reads
// bodies with kotlinx.serialization's JsonElement API; nulls are left out, as the client's
// explicitNulls=false expects.
package familymap.stubs.server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull

/** A refusal: answered as {"error": {"message"}} with this status. */
class HttpError(val status: Int, message: String) : RuntimeException(message)

fun json(value: Any?): JsonElement = when (value) {
    null -> JsonNull
    is JsonElement -> value
    is String -> JsonPrimitive(value)
    is Number -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    is Map<*, *> -> JsonObject(
        value.entries.filter { it.value != null }.associate { it.key.toString() to json(it.value) },
    )
    is Iterable<*> -> JsonArray(value.map(::json))
    else -> error("not JSON: $value")
}

fun obj(vararg pairs: Pair<String, Any?>): JsonObject = json(linkedMapOf(*pairs)) as JsonObject

private fun JsonObject.prim(key: String) = (this[key] as? JsonPrimitive)?.takeUnless { it is JsonNull }

fun JsonObject.str(key: String): String? = prim(key)?.contentOrNull

fun JsonObject.num(key: String): Double? = prim(key)?.doubleOrNull

fun JsonObject.int(key: String): Int? = prim(key)?.intOrNull

fun JsonObject.bool(key: String): Boolean? = prim(key)?.booleanOrNull

fun JsonObject.objs(key: String): List<JsonObject> =
    (this[key] as? JsonArray)?.mapNotNull { it as? JsonObject }.orEmpty()

fun JsonObject.strs(key: String): List<String> =
    (this[key] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }.orEmpty()

fun JsonObject.need(key: String): String =
    str(key)?.takeIf { it.isNotBlank() } ?: throw HttpError(400, "$key 값이 필요합니다.")

fun JsonObject.needNum(key: String): Double = num(key) ?: throw HttpError(400, "$key 값이 필요합니다.")

/** A yyyy-MM-dd value, checked. */
fun JsonObject.date(key: String): String = need(key).also {
    runCatching { java.time.LocalDate.parse(it) }.getOrElse { throw HttpError(400, "$key 날짜 형식이 올바르지 않습니다.") }
}
