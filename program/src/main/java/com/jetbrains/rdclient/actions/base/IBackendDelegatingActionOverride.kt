/*
 * Marks an action that overrides a frontend action and may delegate to the backend. Implementers
 * supply frontendActionId, and frontendUpdate resolves to the ActionCallPolicy default from
 * FrontendActionUpdateTrait.
 */
package com.jetbrains.rdclient.actions.base

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.OverridingAction
import com.intellij.openapi.actionSystem.Presentation

interface IBackendDelegatingActionOverride : FrontendActionUpdateTrait, OverridingAction {
  val frontendActionId: String

  override fun frontendUpdate(frontendActionId: String, dataContext: DataContext, presentation: Presentation?, place: String): Boolean {
    return super<FrontendActionUpdateTrait>.frontendUpdate(frontendActionId, dataContext, presentation, place)
  }
}
