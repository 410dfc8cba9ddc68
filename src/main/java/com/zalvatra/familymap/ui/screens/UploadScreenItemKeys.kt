package com.zalvatra.familymap.ui.screens

import com.zalvatra.familymap.data.upload.PhotoClusterDraft

/**
 * Maps a list index to its cluster's key; the index must be within items.
 */
internal class UploadScreenItemKeys(
    private val key: (PhotoClusterDraft) -> Any,
    private val items: List<PhotoClusterDraft>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
