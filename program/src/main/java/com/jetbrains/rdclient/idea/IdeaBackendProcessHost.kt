/*
 * An application-level holder of one protocol to the backend, whose messages go through
 * RdDispatcher, and of the solution model created on it. Both live on a lifetime nested in the
 * application's, and dispose ends them together by terminating it.
 */
package com.jetbrains.rdclient.idea

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.rd.defineNestedLifetime
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rdclient.protocol.RdDispatcher
import com.jetbrains.rdclient.protocol.createProtocol
import com.jetbrains.rider.model.SolutionModel
import java.util.concurrent.atomic.AtomicInteger

/**
 * The backend process as the application sees it: the protocol to it, dispatched on the UI thread,
 * and its solution model.
 */
class IdeaBackendProcessHost : Disposable {
  private val lifetimeDefinition = ApplicationManager.getApplication().defineNestedLifetime()

  val protocol: IProtocol = createProtocol(lifetimeDefinition.lifetime, "IdeaBackend", { RdDispatcher(it) })
  /**
   * This is created after protocol because it is bound to it.
   */
  val solutionModel: SolutionModel = SolutionModel.create(lifetimeDefinition.lifetime, protocol)
  /**
   * The counter is atomic, so concurrent increments never hand out the same value twice.
   */
  val solutionIdFactory = AtomicInteger()

  override fun dispose() {
    lifetimeDefinition.terminate()
  }

  companion object {
    val instance: IdeaBackendProcessHost
      get() = ServiceManager.getService(IdeaBackendProcessHost::class.java)
  }
}
