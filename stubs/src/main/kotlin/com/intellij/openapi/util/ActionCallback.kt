// Stand-in for the IDE host API's callback of an action that finishes later: done or rejected.
package com.intellij.openapi.util

class ActionCallback {
  private var processed = false
  private val onProcessed = ArrayList<Runnable>()

  fun setDone() {
    processed = true
    onProcessed.toList().also { onProcessed.clear() }.forEach { it.run() }
  }

  /** Runs [runnable] once the action is done or rejected; at once if it is already. */
  fun doWhenProcessed(runnable: Runnable): ActionCallback {
    if (processed) runnable.run() else onProcessed.add(runnable)
    return this
  }

  companion object {
    @JvmField val DONE = ActionCallback().apply { setDone() }
  }
}
