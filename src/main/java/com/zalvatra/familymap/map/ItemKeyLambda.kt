package com.zalvatra.familymap.map

// Maps a lazy-list index to the key of the item at that index.
class ItemKeyLambda(private val key: Function1<Any?, Any>, private val items: List<Any?>) :
    Function1<Int, Any> {
    /**
     * The index must be within items. Keys must differ per item, because lazy lists reject
     * duplicate keys.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
