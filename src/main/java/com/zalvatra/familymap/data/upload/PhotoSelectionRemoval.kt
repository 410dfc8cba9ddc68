/*
 * Result of removing a photo; removed is true only when removedIndex is non-negative.
 */
package com.zalvatra.familymap.data.upload

data class PhotoSelectionRemoval(
    val removedIndex: Int,
    val remainingPhotoIds: List<String>,
    val clusters: List<PhotoClusterDraft>,
    val unassignedPhotoIds: List<String>,
) {
    val removed: Boolean
        get() = removedIndex >= 0
}
