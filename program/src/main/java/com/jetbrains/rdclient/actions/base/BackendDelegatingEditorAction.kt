/*
 * Editor-bound variant of the delegating action.
 */
package com.jetbrains.rdclient.actions.base

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.actionSystem.Presentation

open class BackendDelegatingEditorAction(frontendActionId: String, frontendAction: AnAction?) : BackendDelegatingAction(frontendActionId, frontendAction) {
  override fun frontendUpdate(frontendActionId: String, dataContext: DataContext, presentation: Presentation?, place: String): Boolean {
    // Requires an editor in the data context on top of the base check; because this result decides
    // backend involvement, without an editor the action falls to its frontend delegate.
    return super.frontendUpdate(frontendActionId, dataContext, presentation, place) && dataContext.getData(PlatformDataKeys.EDITOR) != null
  }
}
