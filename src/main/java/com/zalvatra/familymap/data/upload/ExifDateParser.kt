package com.zalvatra.familymap.data.upload

import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException

/**
 * EXIF 날짜+오프셋 파서.
 *
 * DateTimeOriginal 을 **로컬 시각**으로 읽고 **오프셋 태그를 별도** 처리.
 *
 * - `DateTimeOriginal`("yyyy:MM:dd HH:mm:ss")을 로컬로 해석 → Instant 계산에 오프셋 적용.
 *   읽지 못하면 `CreateDate` 로 대체.
 * - 오프셋은 `OffsetTimeOriginal`("+09:00") 우선, 없거나 잘못되면 **+09:00 기본값**.
 *
 * JVM 순수(android 의존 0).
 */
object ExifDateParser {

    private val exifFormatter = DateTimeFormatter.ofPattern("yyyy:MM:dd HH:mm:ss")
    private val isoLocalFormatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME
    /**
     * The colon is optional, so "+0900" also matches. A single-digit hour like "+9:00" does not
     * match.
     */
    private val offsetRegex = Regex("""^([+-])(\d{2}):?(\d{2})$""")

    private val fallbackOffset: ZoneOffset = ZoneOffset.ofHours(9)

    /**
     * @param dateTimeOriginal EXIF `DateTimeOriginal` 값(예: "2025:06:04 15:40:39"), null 가능.
     * @param offsetTimeOriginal 촬영 시각 UTC 오프셋(예: "+09:00"), null 가능.
     * @param createDate EXIF `CreateDate` 값(DateTimeOriginal 을 읽지 못할 때 대용), null 가능.
     * @return 파싱 성공 시 [ParsedExifDate], 읽을 수 있는 날짜가 없으면 null.
     */
    fun parse(
        dateTimeOriginal: String?,
        offsetTimeOriginal: String?,
        createDate: String?,
    ): ParsedExifDate? {
        val offset = parseOffset(offsetTimeOriginal) ?: fallbackOffset

        // DateTimeOriginal is tried before CreateDate. Both use the same offset.
        for ((raw, source) in listOf(dateTimeOriginal to "EXIF_ORIGINAL", createDate to "EXIF_CREATE")) {
            val local = parseLocal(raw) ?: continue

            // For example, 15:40:39 at +09:00 becomes 06:40:39Z.
            val takenUtc = local.toInstant(offset)
            return ParsedExifDate(
                instantIso = takenUtc.toString(),
                instant = takenUtc,
                offsetMinutes = offset.totalSeconds / 60,
                accuracy = source,
            )
        }
        return null
    }

    /** "+09:00" / "-05:30" / "+0900" 형태. 범위 밖(±14:00 초과)은 null. */
    fun parseOffset(raw: String?): ZoneOffset? {
        val trimmed = raw?.trim() ?: return null
        val match = offsetRegex.matchEntire(trimmed) ?: return null
        val sign = if (match.groupValues[1] == "-") -1 else 1
        val h = match.groupValues[2].toIntOrNull() ?: return null
        val m = match.groupValues[3].toIntOrNull() ?: return null
        // This keeps offsets within ±14:00, and 14 hours only with zero minutes. Example: "-05:30"
        // becomes -(5*60+30)*60 = -19800 seconds.
        if (h > 14 || m > 59 || (h == 14 && m != 0)) return null
        return ZoneOffset.ofTotalSeconds(sign * (h * 60 + m) * 60)
    }

    private fun parseLocal(raw: String?): LocalDateTime? {
        // Both supported layouts are exactly 19 characters long, so anything after that is cut
        // off. Shorter input returns null.
        val cleaned = raw?.trim()?.take(19) ?: return null // 서브초/오프셋 꼬리 잘라냄
        return try {
            when {
                cleaned.length < 19 -> null
                // EXIF 관례: "yyyy:MM:dd HH:mm:ss"
                cleaned[4] == ':' ->
                    LocalDateTime.parse(cleaned, exifFormatter)
                else ->
                    LocalDateTime.parse(cleaned.replace(' ', 'T'), isoLocalFormatter)
            }
        } catch (_: DateTimeParseException) {
            null
        }
    }
}
