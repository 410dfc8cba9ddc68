package com.zalvatra.familymap.map

// Default content type for lazy-list items: every item has none.
object NullContentType : Function1<Any?, Nothing?> {
    /**
     * Null for every item, so no item is told apart by type.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
