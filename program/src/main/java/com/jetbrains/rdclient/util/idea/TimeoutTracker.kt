/*
 * Measures elapsed time from construction with System.nanoTime and reports whether the timeout has
 * been passed, optionally throwing with a message that is built only on expiry.
 */
package com.jetbrains.rdclient.util.idea

import java.time.Duration

@Deprecated("Use com.jetbrains.rd.platform.util.TimeoutTracker")
class TimeoutTracker(val timeout: Duration) {
    private val startTimeNs: Long

    init {
        // Runs only when JVM assertions are enabled.
        assert(timeout.toNanos() > 0) {
            "The number of nanoseconds (${timeout.toNanos()}) in timeout should be positive."
        }

        startTimeNs = currentTimeNs
    }

    fun isExpired(): Boolean {
        if (timeout.isNegative) {
            return false
        }

        // The comparison is strict: with a 100 ms timeout, 100,000,000 ns elapsed is not expired,
        // but 100,000,001 ns is.
        return currentDeltaNs > timeout.toNanos()
    }

    fun throwIfExpired(message: () -> String) {
        if (isExpired()) {
            throw Exception(message())
        }
    }

    val delta: Duration
        get() = Duration.ofNanos(currentDeltaNs)

    private val currentDeltaNs: Long
        get() = currentTimeNs - startTimeNs

    private val currentTimeNs: Long
        get() = System.nanoTime()
}
