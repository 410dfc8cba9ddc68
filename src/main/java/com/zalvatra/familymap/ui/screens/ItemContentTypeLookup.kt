package com.zalvatra.familymap.ui.screens

import com.zalvatra.familymap.ui.model.UiTrip

/**
 * Turns a per-trip content type into an index lookup; an out-of-range index throws.
 */
private class ItemContentTypeLookup(
    private val contentType: (UiTrip) -> Any?,
    private val items: List<UiTrip>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
