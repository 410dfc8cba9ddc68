/*
 * Polls a condition for tests against a wall-clock deadline.
 */
package com.zalvatra.familymap

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper (where viewModelScope resumes after its IO calls) until condition holds,
 * for at most ten seconds.
 */
fun awaitMain(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        // The deadline is checked only after a failed check, so a condition that already holds
        // returns without running the looper.
        check(System.currentTimeMillis() < deadline) { "condition not met in time" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}
