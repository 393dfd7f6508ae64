/*
 * Relays each change of the protocol's current UI context to frontend listeners as a signal with
 * no payload, so a listener has to read the new context from the model itself.
 */
package com.jetbrains.rdclient.services

import com.intellij.openapi.project.Project
import com.jetbrains.rd.platform.util.idea.LifetimedProjectService
import com.jetbrains.rd.util.reactive.ISource
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rdclient.protocol.components.RdClientProtocolComponent
import com.jetbrains.rdclient.protocol.getProtocolComponent

/**
 * The UI context the frontend shares with the backend; [anyChange] fires on every change of it.
 */
class UiContextManager(project: Project) : LifetimedProjectService(project) {
  private val changes = Signal<Unit>()
  val anyChange: ISource<Unit> get() = changes

  init {
    // Advised for the service's lifetime, so relaying stops once the project service is disposed.
    project.getProtocolComponent<RdClientProtocolComponent>().uiContextModel.currentContext.change.advise(projectServiceLifetime) {
      changes.fire(Unit)
    }
  }

  companion object {
    fun getInstance(project: Project): UiContextManager = project.getService(UiContextManager::class.java)
  }
}
