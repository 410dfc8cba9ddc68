package com.zalvatra.familymap.ui.screens

import com.zalvatra.familymap.ui.model.UiTrip

/**
 * Turns a per-trip key into an index lookup; an out-of-range index throws.
 */
private class ItemKeyLookup(
    private val key: (UiTrip) -> String,
    private val items: List<UiTrip>,
) : (Int) -> String {
    override fun invoke(index: Int): String = key(items[index])
}
