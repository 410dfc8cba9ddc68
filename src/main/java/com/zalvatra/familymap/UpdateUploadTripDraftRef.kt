package com.zalvatra.familymap

import com.zalvatra.familymap.data.upload.TripDraft

/**
 * Function object passing each trip draft to updateUploadTripDraft.
 */
class UpdateUploadTripDraftRef(private val receiver: MainViewModel): (TripDraft) -> Unit {
    override fun invoke(p1: TripDraft) {
        receiver.updateUploadTripDraft(p1)
    }
}
