package com.zalvatra.familymap.ui.screens

/**
 * Returns null for every argument; the item is never inspected.
 */
private object ScheduleItemNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
