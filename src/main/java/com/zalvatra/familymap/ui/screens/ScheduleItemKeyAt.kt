package com.zalvatra.familymap.ui.screens

// Maps a list index to the key of the item at that position.
private class ScheduleItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Any?) -> Any {
    /**
     * The index arrives untyped; a non-Number value throws ClassCastException here.
     */
    override fun invoke(index: Any?): Any = invoke((index as Number).toInt())

    operator fun invoke(index: Int): Any = key(items[index])
}
