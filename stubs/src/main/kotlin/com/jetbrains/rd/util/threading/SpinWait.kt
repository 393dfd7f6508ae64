// Stand-in for the reactive framework's spin wait: a working replacement.
package com.jetbrains.rd.util.threading

import com.jetbrains.rd.util.lifetime.isAlive

object SpinWait {
  /** Waits until [condition] holds or [timeoutMs] pass; true when it holds. */
  fun spinUntil(timeoutMs: Long, condition: () -> Boolean): Boolean {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
      if (System.currentTimeMillis() >= deadline) return false
      Thread.sleep(1)
    }
    return true
  }

  /** Waits until [condition] holds, [lifetime] ends or [timeout] passes; true when it holds. */
  fun spinUntil(lifetime: com.jetbrains.rd.util.lifetime.Lifetime, timeout: java.time.Duration, condition: () -> Boolean): Boolean {
    val start = System.currentTimeMillis()
    while (!condition()) {
      if (!lifetime.isAlive || System.currentTimeMillis() - start >= timeout.toMillis()) return false
      Thread.sleep(1)
    }
    return true
  }
}
