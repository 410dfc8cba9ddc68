/*
 * Holds a process-wide map authentication failure flag that callers set or clear, while observers
 * read it as a read-only StateFlow.
 */
package com.zalvatra.familymap.map

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object NaverMapAuthMonitor {
    private val mutableAuthFailed = MutableStateFlow(false)
    val authFailed: StateFlow<Boolean> = mutableAuthFailed.asStateFlow()

    fun reportFailure() {
        mutableAuthFailed.value = true
    }

    fun clearFailure() {
        mutableAuthFailed.value = false
    }
}
