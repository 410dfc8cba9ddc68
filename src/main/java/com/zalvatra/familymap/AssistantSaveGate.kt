/*
 * Allows only one draft save at a time: tryStart atomically claims the flag, and finish releases
 * it.
 */
package com.zalvatra.familymap

import java.util.concurrent.atomic.AtomicBoolean

class AssistantSaveGate {
    private val saving = AtomicBoolean(false)

    fun tryStart(): Boolean = saving.compareAndSet(false, true)

    fun finish() {
        saving.set(false)
    }
}
