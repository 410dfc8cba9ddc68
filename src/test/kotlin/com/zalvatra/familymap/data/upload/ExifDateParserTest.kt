/*
 * Checks how ExifDateParser turns EXIF date strings and an offset into an instant, an offset in
 * minutes and an accuracy tag, preferring the original date and falling back to the create date.
 */
package com.zalvatra.familymap.data.upload

import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ExifDateParserTest {
    @Test
    fun originalDateIsLocalTimeAtItsOffset() {
        val parsed = ExifDateParser.parse("2025:06:04 15:40:39", "+09:00", "2025:01:01 00:00:00")!!
        // Worked: 15:40:39 local time at +09:00 is 06:40:39 UTC, and +09:00 is 540 minutes.
        assertEquals(Instant.parse("2025-06-04T06:40:39Z"), parsed.instant)
        assertEquals("2025-06-04T06:40:39Z", parsed.instantIso)
        assertEquals(540, parsed.offsetMinutes)
        assertEquals("EXIF_ORIGINAL", parsed.accuracy)
    }

    @Test
    fun createDateStandsInAndOffsetFallsBackToSeoul() {
        // The all-zero original date counts as missing, so the create date is used; it may be ISO
        // with fractional seconds, and the fraction is dropped from the instant.
        val parsed = ExifDateParser.parse("0000:00:00 00:00:00", "+9:00", "2025-06-04T15:40:39.123")!!
        assertEquals(Instant.parse("2025-06-04T06:40:39Z"), parsed.instant)
        assertEquals(540, parsed.offsetMinutes)
        assertEquals("EXIF_CREATE", parsed.accuracy)
        // A date with no time part, or only blank and missing dates, gives null.
        assertNull(ExifDateParser.parse("2025:06:04", null, null))
        assertNull(ExifDateParser.parse(null, "+09:00", "   "))
    }

    @Test
    fun offsetRules() {
        assertEquals(-330, ExifDateParser.parse("2025:06:04 15:40:39", "-05:30", null)!!.offsetMinutes)
        assertEquals(14 * 60, ExifDateParser.parseOffset("+1400")!!.totalSeconds / 60)
        // +14:00 is accepted but +14:30 is not, minutes must be below 60, and "Z" is refused.
        assertNull(ExifDateParser.parseOffset("+14:30"))
        assertNull(ExifDateParser.parseOffset("+09:60"))
        assertNull(ExifDateParser.parseOffset("Z"))
    }
}
