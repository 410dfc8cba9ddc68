package com.zalvatra.familymap

import com.zalvatra.familymap.data.model.PhotoDto
import com.zalvatra.familymap.data.upload.GpsOverrideDto
import com.zalvatra.familymap.data.upload.UploadUiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Semaphore

private class PhotoUploadBatch(
    private val upload: UploadUiState,
    private val semaphore: Semaphore,
    private val locationOverrides: Map<String, GpsOverrideDto>,
    private val viewModel: MainViewModel,
) {
    /**
     * Results keep the order of upload.photos, each paired with its clientPhotoId.
     */
    suspend operator fun invoke(scope: CoroutineScope): List<Pair<String, Result<PhotoDto>>> =
        upload.photos.map { photo ->
            scope.async(Dispatchers.IO) {
                // The semaphore bounds how many uploads run at once.
                semaphore.acquire()
                try {
                    val request =
                        photo.toUploadRequest(locationOverrides[photo.clientPhotoId]) {
                            viewModel.container.photoMetadataReader.openStream(photo)
                        }
                    // A failed upload becomes a failed Result, so it does not cancel the rest of
                    // the batch.
                    val result =
                        runCatching { viewModel.container.repository.uploadPhoto(request) }
                    // Failures are counted too, so uploadDone advances once per photo.
                    viewModel._state.update { state ->
                        state.copy(upload = state.upload.copy(uploadDone = state.upload.uploadDone + 1))
                    }
                    photo.clientPhotoId to result
                } finally {
                    // Released in finally, so a throw while building the request does not keep a
                    // permit.
                    semaphore.release()
                }
            }
        }.awaitAll()
}
