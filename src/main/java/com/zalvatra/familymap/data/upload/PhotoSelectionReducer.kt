/*
 * Removes one photo id from an upload selection: it is dropped from the ordered selection, from
 * every cluster draft and from the unassigned list, and clusters left empty are deleted.
 */
package com.zalvatra.familymap.data.upload

fun removePhotoFromSelection(
    selectedPhotoIds: List<String>,
    clusters: List<PhotoClusterDraft>,
    unassignedPhotoIds: List<String>,
    photoId: String,
): PhotoSelectionRemoval {
    val removedIndex = selectedPhotoIds.indexOf(photoId)
    // An id absent from the selection returns the inputs unchanged with removedIndex -1, even if
    // clusters still hold it.
    if (removedIndex < 0) {
        return PhotoSelectionRemoval(
            removedIndex = -1,
            remainingPhotoIds = selectedPhotoIds,
            clusters = clusters,
            unassignedPhotoIds = unassignedPhotoIds,
        )
    }

    val remainingPhotoIds = selectedPhotoIds.toMutableList().apply {
        removeAt(removedIndex)
    }
    val remainingClusters = clusters.mapNotNull { cluster ->
        val photoIds = cluster.photoIds.filterNot { it == photoId }
        if (photoIds.isEmpty()) null else cluster.copy(photoIds = photoIds)
    }
    return PhotoSelectionRemoval(
        removedIndex = removedIndex,
        remainingPhotoIds = remainingPhotoIds,
        clusters = remainingClusters,
        unassignedPhotoIds = unassignedPhotoIds.filterNot { it == photoId },
    )
}
