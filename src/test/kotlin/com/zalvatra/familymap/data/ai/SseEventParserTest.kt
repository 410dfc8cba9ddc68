/*
 * Feeds SSE lines to SseEventParser one at a time. Comment lines are skipped and data lines join
 * with a newline. A blank line emits the event, while a second blank line emits nothing. An
 * unnamed event becomes "message", and "data:" with no space still parses.
 */
package com.zalvatra.familymap.data.ai

import org.junit.Assert.assertEquals
import org.junit.Test

class SseEventParserTest {
    @Test
    fun framesEventsFromLines() {
        val events = mutableListOf<Pair<String, String>>()
        val parser = SseEventParser { event, data -> events += event to data }
        listOf(
            ": keep-alive",
            "event: status",
            "data: {\"message\":",
            "data: \"검색 중\"}",
            "",
            "",
            "data:plain",
            "",
            "event: done",
            "data: {}",
        ).forEach(parser::accept)

        assertEquals(listOf("status" to "{\"message\":\n\"검색 중\"}", "message" to "plain"), events)
        // The last event has no closing blank line, so only finish() emits it.
        parser.finish()
        assertEquals("done" to "{}", events.last())
        assertEquals(3, events.size)
    }
}
