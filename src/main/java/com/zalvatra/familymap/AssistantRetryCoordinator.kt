/*
 * Holds at most one failed assistant action for a later retry. Each accessor is synchronized, so
 * coroutine and UI threads can share it.
 */
package com.zalvatra.familymap

class AssistantRetryCoordinator {
    private var pending: AssistantRetryAction? = null

    @Synchronized
    fun remember(action: AssistantRetryAction) {
        pending = action
    }

    @Synchronized
    fun current(): AssistantRetryAction? = pending

    @Synchronized
    fun clear() {
        pending = null
    }
}
