// Stand-in for the reactive framework's spin wait: a working replacement.
package com.jetbrains.rd.util.threading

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
}
