/*
 * Default frontend update: asks the ActionCallPolicy instance for the call strategy of this action
 * id and data context, and reports whether that strategy involves the backend.
 */
package com.jetbrains.rdclient.actions.base

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.jetbrains.rdclient.actions.ActionCallPolicy

interface FrontendActionUpdateTrait {
  fun frontendUpdate(frontendActionId: String, dataContext: DataContext, presentation: Presentation?, place: String): Boolean {
    val actionCallPolicy = ActionCallPolicy.getInstance()
    return actionCallPolicy.getActionCallStrategy(dataContext, frontendActionId).isBackendInvolved
  }
}
