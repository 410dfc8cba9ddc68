package com.zalvatra.familymap.ui.screens

/**
 * Gives every item a null content type, so all share one reuse pool.
 */
private object DefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
