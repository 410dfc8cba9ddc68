package com.zalvatra.familymap.map

// Maps a lazy-list index to the content type of the item at that index.
class ItemContentTypeLambda(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * The index must be within items. Items with equal types may reuse each other's layout.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
