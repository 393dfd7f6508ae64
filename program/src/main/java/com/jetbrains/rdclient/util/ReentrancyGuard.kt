package com.jetbrains.rdclient.util

import com.jetbrains.rd.util.threadLocalWithInitial

/**
 * Enforces single-threaded reentrancy protection.
 */
class ReentrancyGuard {

  private val isOnStack = threadLocalWithInitial { false }

  /**
   * If reentrancy detected, returns [defaultValue], otherwise executes the [action] and returns its result
   */
  fun <T> executeWithDefaultValueOnReentrancy(defaultValue: T, action: () -> T): T {
    // A nested call on the same thread gets the default; other threads are not blocked.
    if (isOnStack.get())
      return defaultValue

    return try {
      isOnStack.set(true)
      action()
    }
    finally {
      // Resetting in finally lets later calls run even after action throws.
      isOnStack.set(false)
    }
  }
}
