package com.zalvatra.familymap

/**
 * Invoking asks the repository for the current session on each call.
 */
private class SessionLoader(
    private val viewModel: MainViewModel,
) {
    suspend operator fun invoke() = viewModel.container.repository.session()
}
