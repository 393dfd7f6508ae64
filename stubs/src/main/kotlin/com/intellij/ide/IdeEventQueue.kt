// Stand-in for the IDE host's event queue: the AWT event being dispatched right now.
package com.intellij.ide

import java.awt.AWTEvent
import java.awt.EventQueue

class IdeEventQueue private constructor() {
  /** The event the Swing thread is dispatching; null outside of one. */
  val trueCurrentEvent: AWTEvent? get() = EventQueue.getCurrentEvent()

  companion object {
    private val instance = IdeEventQueue()
    @JvmStatic fun getInstance() = instance
  }
}
