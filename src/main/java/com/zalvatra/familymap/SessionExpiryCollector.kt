package com.zalvatra.familymap

import kotlinx.coroutines.flow.FlowCollector

private class SessionExpiryCollector(
    private val viewModel: MainViewModel,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // Emissions that arrive while not authenticated are ignored.
        if (viewModel._state.value.isAuthenticated) viewModel.expireSession()
    }
}
