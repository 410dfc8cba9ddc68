/*
 * Turns a line-by-line event stream into (event, data) callbacks, keeping the fields read so far
 * until a blank line or finish() flushes them as one event.
 */
package com.zalvatra.familymap.data.ai

/**
 * Server-sent-event framing, fed one line at a time: "event:" names the event, "data:" lines
 * are joined with '\n', a line starting with ':' is a comment, and a blank line (or finish())
 * hands the event to onEvent. An event without a name is "message"; id and retry are ignored.
 */
internal class SseEventParser(
    private val onEvent: (event: String, data: String) -> Unit,
) {
    private var eventName: String? = null
    private val dataLines = mutableListOf<String>()

    fun accept(line: String?) {
        if (line == null) return
        if (line.isEmpty()) {
            dispatch()
            return
        }
        if (line.startsWith(":")) return
        // Only the first colon splits field from value, so "data: a:b" yields "a:b", and a line
        // with no colon is a field with an empty value; one leading space of the value is dropped.
        val colon = line.indexOf(':')
        val field = if (colon < 0) line else line.substring(0, colon)
        val value = if (colon < 0) "" else line.substring(colon + 1).removePrefix(" ")
        when (field) {
            "event" -> eventName = value
            "data" -> dataLines += value
        }
    }

    /** Dispatches an event the stream ended without a blank line after. */
    fun finish() {
        dispatch()
    }

    private fun dispatch() {
        // An event with no data lines is dropped, but the name is still reset, so "event: x"
        // followed by a blank line emits nothing.
        if (dataLines.isNotEmpty()) {
            onEvent(eventName?.takeIf { it.isNotEmpty() } ?: "message", dataLines.joinToString("\n"))
        }
        eventName = null
        dataLines.clear()
    }
}
