/*
 * Base class for backend-specific action customizations registered through the extension point. By
 * default it runs the backend action via backendActionPerformed and defers the update to the
 * FrontendActionUpdateTrait default, so a subclass overrides only the step it changes.
 */
package com.jetbrains.rdclient.actions.base

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.jetbrains.rdclient.services.IdeBackend

open class BackendDelegatingActionCustomization : FrontendActionUpdateTrait {
  open fun executeBackend(e: AnActionEvent, frontendActionId: String, backend: IdeBackend) {
    backendActionPerformed(backend, frontendActionId, e.dataContext)
  }

  override fun frontendUpdate(frontendActionId: String, dataContext: DataContext, presentation: Presentation?, place: String): Boolean {
    return super<FrontendActionUpdateTrait>.frontendUpdate(frontendActionId, dataContext, presentation, place)
  }
}
