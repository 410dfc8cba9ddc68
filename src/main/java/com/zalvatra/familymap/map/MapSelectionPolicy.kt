/*
 * Keeps the selected place id only if it is still visible, else null.
 */
package com.zalvatra.familymap.map

internal fun retainVisibleMapSelection(
    selectedPlaceId: String?,
    visiblePlaceIds: Set<String>,
): String? = selectedPlaceId?.takeIf(visiblePlaceIds::contains)
