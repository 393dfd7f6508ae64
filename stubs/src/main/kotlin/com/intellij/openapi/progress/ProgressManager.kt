// Stand-in for the IDE host API's progress manager: only the members the project calls. A process
// with progress runs off the UI thread under a modal progress while the UI thread keeps dispatching.
package com.intellij.openapi.progress

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.impl.LaterInvocator
import java.awt.EventQueue
import java.awt.Toolkit

interface ProgressIndicator {
  val isCanceled: Boolean
  fun cancel()
}

class ProgressIndicatorBase : ProgressIndicator {
  @Volatile override var isCanceled = false
    private set

  override fun cancel() { isCanceled = true }
}

object ProgressManager : ProgressManagerBase() {
  @JvmStatic fun getInstance() = this
  @JvmStatic fun checkCanceled() {}

  fun <T, E : Exception> computePrioritized(computable: com.intellij.openapi.util.ThrowableComputable<T, E>): T = computable.compute()
}

internal object ModalProgress {
  @Volatile var indicator: ProgressIndicator? = null
    private set

  /**
   * Runs [process] on its own thread under a modal progress (invokeLater there defaults to that
   * modality) while the UI thread dispatches events; false when the user cancelled.
   */
  fun run(process: Runnable, title: String): Boolean {
    val progress = ProgressIndicatorBase()
    val entity = Any()
    LaterInvocator.enterModal(entity)
    val modality = ModalityState.current()
    indicator = progress
    val loop = Toolkit.getDefaultToolkit().systemEventQueue.createSecondaryLoop()
    var failure: Throwable? = null
    Thread({
      ModalityState.progressModality.set(modality)
      try { process.run() } catch (t: Throwable) { failure = t } finally { EventQueue.invokeLater { loop.exit() } }
    }, title).start()
    loop.enter()
    indicator = null
    LaterInvocator.leaveModal(entity)
    failure?.let { throw it }
    return !progress.isCanceled
  }
}
