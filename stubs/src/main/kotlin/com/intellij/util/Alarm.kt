// Stand-in for the IDE host's alarm: requests run on the UI thread after their delay unless
// cancelled.
package com.intellij.util

import javax.swing.Timer

class Alarm {
  private val timers = ArrayList<Timer>()

  fun addRequest(request: Runnable, delayMillis: Int) {
    val timer = Timer(delayMillis) { request.run() }.apply { isRepeats = false }
    synchronized(timers) { timers += timer }
    timer.start()
  }

  fun cancelAllRequests() = synchronized(timers) { timers.forEach { it.stop() }; timers.clear() }
}
