package com.zalvatra.familymap

/**
 * Binds the passcode so login runs as a no-argument call.
 */
private class LoginRequest(
    private val viewModel: MainViewModel,
    private val passcode: String,
) {
    suspend operator fun invoke() = viewModel.container.repository.login(passcode)
}
