package com.zalvatra.familymap

import com.zalvatra.familymap.data.upload.PhotoClusterDraft

/**
 * Forwards each cluster draft to updateUploadCluster on the held view model.
 */
class UpdateUploadClusterRef(private val receiver: MainViewModel): (PhotoClusterDraft) -> Unit {
    override fun invoke(p1: PhotoClusterDraft) {
        receiver.updateUploadCluster(p1)
    }
}
