// Stand-in for the IDE host's event queue: the AWT event being dispatched right now, and flushing
// the events already queued.
package com.intellij.ide

import java.awt.AWTEvent
import java.awt.EventQueue

class IdeEventQueue private constructor() {
  /** The event the Swing thread is dispatching; null outside of one. */
  val trueCurrentEvent: AWTEvent? get() = EventQueue.getCurrentEvent()

  /** Dispatches the events queued so far, then returns. */
  fun flushQueue() {
    val loop = java.awt.Toolkit.getDefaultToolkit().systemEventQueue.createSecondaryLoop()
    EventQueue.invokeLater { loop.exit() }
    loop.enter()
  }

  companion object {
    private val instance = IdeEventQueue()
    @JvmStatic fun getInstance() = instance
  }
}
