package com.zalvatra.familymap.ui.assistant

/**
 * Adapts a per-item content-type function into an index lookup over a fixed item list.
 */
class ChatItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * index must lie within items; an out-of-range index throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
