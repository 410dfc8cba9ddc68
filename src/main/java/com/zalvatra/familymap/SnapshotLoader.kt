package com.zalvatra.familymap

/**
 * Invoking fetches a fresh snapshot from the repository on each call.
 */
private class SnapshotLoader(
    private val viewModel: MainViewModel,
) {
    suspend operator fun invoke() = viewModel.container.repository.snapshot()
}
