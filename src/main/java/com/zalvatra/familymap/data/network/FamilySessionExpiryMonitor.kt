/*
 * Lets network code report an unauthorized response through a process-wide hot flow that observers
 * collect.
 */
package com.zalvatra.familymap.data.network

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Broadcasts session expiry (unauthorized responses) to observers.
 */
object FamilySessionExpiryMonitor {
    /**
     * One buffer slot lets tryEmit succeed without suspending. With no collector the event is
     * dropped, and a report that finds the slot full is discarded.
     */
    private val mutableEvents = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val events: SharedFlow<Unit> = mutableEvents.asSharedFlow()

    internal fun reportUnauthorized() {
        mutableEvents.tryEmit(Unit)
    }
}
