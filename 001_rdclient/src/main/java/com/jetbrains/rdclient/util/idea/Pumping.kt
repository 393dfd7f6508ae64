package com.jetbrains.rdclient.util.idea

import com.intellij.openapi.progress.ProcessCanceledException
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import java.awt.Toolkit
import java.time.Duration
import java.util.concurrent.TimeoutException
import javax.swing.Timer

/**
 * Pumping for a shorter time than this leaves no room to sleep between flushes of the UI queue.
 */
val minimalIntervalToSleepBetweenPumping: Duration = Duration.ofMillis(10)

/**
 * Dispatches UI events on the calling (UI) thread for [duration], then returns.
 */
fun pumpMessages(duration: Duration) {
  val loop = Toolkit.getDefaultToolkit().systemEventQueue.createSecondaryLoop()
  Timer(duration.toMillis().toInt()) { loop.exit() }.apply {
    isRepeats = false
    start()
  }
  loop.enter()
}

/**
 * Dispatches UI events on the calling (UI) thread until [condition] holds. Throws with [message]
 * once [timeout] has passed, and cancels when [lifetime] ends.
 */
fun waitAndPump(lifetime: Lifetime, condition: () -> Boolean, timeout: Duration, message: () -> String) {
  val deadline = System.nanoTime() + timeout.toNanos()
  while (!condition()) {
    if (!lifetime.isAlive) throw ProcessCanceledException()
    if (System.nanoTime() > deadline) throw TimeoutException(message())
    pumpMessages(minimalIntervalToSleepBetweenPumping)
  }
}
