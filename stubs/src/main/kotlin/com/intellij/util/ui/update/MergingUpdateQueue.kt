// Stand-in for the IDE host API's merging queue: updates with equal identity merge; they run on the
// UI thread once the queue has been quiet for the merging time span.
package com.intellij.util.ui.update

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import javax.swing.JComponent
import javax.swing.Timer

abstract class Update(val identity: Any) : Runnable {
  open fun isDisposed(): Boolean = false
}

class MergingUpdateQueue(
  name: String, mergingTimeSpan: Int, isActive: Boolean, modalityStateComponent: JComponent?,
  parent: Disposable?, activationComponent: JComponent?, executeInDispatchThread: Boolean
) : Disposable {
  private val pending = LinkedHashMap<Any, Update>()
  private var restartTimerOnAdd = false
  private val timer = Timer(mergingTimeSpan) { flush() }.apply { isRepeats = false }

  init {
    if (parent != null) Disposer.register(parent, this)
  }

  fun setRestartTimerOnAdd(restart: Boolean) { restartTimerOnAdd = restart }

  fun queue(update: Update) {
    synchronized(pending) { pending[update.identity] = update }
    if (restartTimerOnAdd || !timer.isRunning) timer.restart()
  }

  fun flush() {
    val updates = synchronized(pending) { pending.values.toList().also { pending.clear() } }
    updates.filter { !it.isDisposed() }.forEach { it.run() }
  }

  override fun dispose() {
    timer.stop()
    synchronized(pending) { pending.clear() }
  }

  companion object {
    @JvmField val ANY_COMPONENT: JComponent? = null
  }
}
