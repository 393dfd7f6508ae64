// Stand-in for the IDE host API's runnable that may throw: the body of a write command.
package com.intellij.util

fun interface ThrowableRunnable {
  fun run()
}
