// Stand-in for the IDE host's UI-thread queue: invokeLater runnables run on the Swing event thread
// in order, each only while no deeper modal dialog than its own modality is open; expired ones are
// dropped.
package com.intellij.openapi.application.impl

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Condition
import javax.swing.SwingUtilities

/**
 * Keeps modal entities and queued runnables under one lock; invokeLater and leaveModal schedule
 * flush on the Swing thread, which drops expired items and runs those the current modal stack
 * doesn't dominate.
 */
object LaterInvocator {
  private val LOG = Logger.getInstance(LaterInvocator::class.java)
  private val modalStack = ArrayList<Any>()

  private class Item(val runnable: Runnable, val state: ModalityState, val expired: Condition<*>)
  private val queue = ArrayList<Item>()

  fun currentModality(): ModalityState = synchronized(queue) { ModalityState(modalStack.toList()) }

  fun stateOf(entity: Any?): ModalityState = synchronized(queue) {
    val index = modalStack.indexOf(entity)
    if (index < 0) ModalityState.NON_MODAL else ModalityState(modalStack.subList(0, index + 1).toList())
  }

  fun enterModal(entity: Any) {
    synchronized(queue) { modalStack.add(entity) }
  }

  fun leaveModal(entity: Any) {
    synchronized(queue) { modalStack.remove(entity) }
    SwingUtilities.invokeLater(::flush)
  }

  fun invokeLater(runnable: Runnable, state: ModalityState, expired: Condition<*>) {
    synchronized(queue) { queue.add(Item(runnable, state, expired)) }
    SwingUtilities.invokeLater(::flush)
  }

  @Suppress("UNCHECKED_CAST")
  private fun isExpired(item: Item) = (item.expired as Condition<Any?>).value(null)

  private fun flush() {
    while (true) {
      val item = synchronized(queue) {
        val current = ModalityState(modalStack.toList())
        val index = queue.indexOfFirst { isExpired(it) || !current.dominates(it.state) }
        if (index < 0) return
        queue.removeAt(index)
      }
      if (isExpired(item)) continue
      try {
        item.runnable.run()
      }
      catch (t: Throwable) {
        LOG.error(t)
      }
    }
  }
}
