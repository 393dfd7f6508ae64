package com.jetbrains.rdclient.util.idea

import com.intellij.openapi.progress.ProcessCanceledException
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.reactive.IOptPropertyView
import com.jetbrains.rd.util.reactive.IPropertyBase
import com.jetbrains.rd.util.reactive.ISource
import java.awt.EventQueue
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
 * Dispatches UI events on the calling (UI) thread until [source] changes (a property's current
 * value does not count) or [timeout] passes; true when it changed. A timeout throws when
 * [throwOnTimeout] is set.
 */
fun <T> syncWaitUntilChanged(source: ISource<T>, timeout: Duration, throwOnTimeout: Boolean): Boolean {
  val changes = (source as? IOptPropertyView<*>)?.change ?: (source as? IPropertyBase<*>)?.change ?: source
  val loop = Toolkit.getDefaultToolkit().systemEventQueue.createSecondaryLoop()
  val waiting = LifetimeDefinition()
  var changed = false
  changes.advise(waiting) {
    changed = true
    waiting.terminate()
    EventQueue.invokeLater { loop.exit() }
  }
  val timer = Timer(timeout.toMillis().toInt()) { loop.exit() }.apply {
    isRepeats = false
    start()
  }
  if (!changed) loop.enter()
  timer.stop()
  waiting.terminate()
  if (!changed && throwOnTimeout) throw TimeoutException("No change in $timeout")
  return changed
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
