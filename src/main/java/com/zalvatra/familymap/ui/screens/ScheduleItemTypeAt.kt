package com.zalvatra.familymap.ui.screens

// Maps a list index to the content type of the item at that position.
private class ScheduleItemTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    /**
     * A fractional number index is truncated by toInt before the lookup.
     */
    override fun invoke(index: Any?): Any? = invoke((index as Number).toInt())

    operator fun invoke(index: Int): Any? = contentType(items[index])
}
