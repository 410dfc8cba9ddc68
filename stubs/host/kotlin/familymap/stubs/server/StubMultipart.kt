// Stand-in (stubs/): multipart/form-data reader of the stub family server (see StubServer.kt), for
// the photo upload's "file" and "meta" parts.
package familymap.stubs.server

class FormPart(val name: String, val fileName: String?, val contentType: String?, val bytes: ByteArray)

fun parseMultipart(contentType: String?, body: ByteArray): Map<String, FormPart> {
    val boundary = contentType?.split(';')?.map { it.trim() }
        ?.firstOrNull { it.startsWith("boundary=") }?.removePrefix("boundary=")?.trim('"')
        ?: throw HttpError(400, "multipart 경계가 없습니다.")
    val delimiter = "--$boundary".toByteArray()
    val parts = linkedMapOf<String, FormPart>()
    var start = indexOf(body, delimiter, 0).takeIf { it >= 0 } ?: throw HttpError(400, "multipart 본문이 비어 있습니다.")
    while (true) {
        start += delimiter.size
        // "--" after the delimiter closes the body.
        if (start + 1 < body.size && body[start] == '-'.code.toByte() && body[start + 1] == '-'.code.toByte()) break
        val headersEnd = indexOf(body, "\r\n\r\n".toByteArray(), start).takeIf { it >= 0 } ?: break
        val next = indexOf(body, "\r\n".toByteArray() + delimiter, headersEnd).takeIf { it >= 0 }
            ?: throw HttpError(400, "multipart 본문이 끝나지 않았습니다.")
        val headers = String(body, start, headersEnd - start, Charsets.UTF_8).split("\r\n")
            .filter { ':' in it }
            .associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim() }
        val disposition = headers["content-disposition"].orEmpty()
        val name = Regex("""\bname="([^"]*)"""").find(disposition)?.groupValues?.get(1)
        if (name != null) {
            // Parts are kept by name, so when several parts share one name only the last of them
            // is returned, whereas multipart/form-data lets a name repeat, as when several files
            // are sent in one field.
            parts[name] = FormPart(
                name = name,
                fileName = Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1),
                contentType = headers["content-type"],
                bytes = body.copyOfRange(headersEnd + 4, next),
            )
        }
        start = next + 2
    }
    return parts
}

private fun indexOf(haystack: ByteArray, needle: ByteArray, from: Int): Int {
    outer@ for (i in from..haystack.size - needle.size) {
        for (j in needle.indices) if (haystack[i + j] != needle[j]) continue@outer
        return i
    }
    return -1
}
