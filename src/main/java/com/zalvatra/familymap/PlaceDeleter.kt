package com.zalvatra.familymap

/**
 * Binds the place id so the deletion runs as a no-argument call.
 */
private class PlaceDeleter(
    private val viewModel: MainViewModel,
    private val placeId: String,
) {
    suspend operator fun invoke() = viewModel.container.repository.deletePlace(placeId)
}
