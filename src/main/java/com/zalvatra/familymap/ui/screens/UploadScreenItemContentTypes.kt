package com.zalvatra.familymap.ui.screens

import com.zalvatra.familymap.data.upload.PhotoClusterDraft

/**
 * Maps a list index to its cluster's content type, which may be null.
 */
internal class UploadScreenItemContentTypes(
    private val contentType: (PhotoClusterDraft) -> Any?,
    private val items: List<PhotoClusterDraft>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
