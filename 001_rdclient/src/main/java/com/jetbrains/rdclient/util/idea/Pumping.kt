package com.jetbrains.rdclient.util.idea

import java.awt.Toolkit
import java.time.Duration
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
