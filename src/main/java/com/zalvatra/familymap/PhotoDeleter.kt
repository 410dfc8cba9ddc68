package com.zalvatra.familymap

/**
 * Binds the photo id so the deletion runs as a no-argument call.
 */
private class PhotoDeleter(
    private val viewModel: MainViewModel,
    private val photoId: String,
) {
    suspend operator fun invoke() = viewModel.container.repository.deletePhoto(photoId)
}
