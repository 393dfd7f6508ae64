/*
 * Carries an editor action run with an immediate local result to the backend. redo replays the
 * action locally by its frontend id inside a bulk update and stores the new patch. createRdRequest
 * translates the id to the backend action id for the protocol request.
 */
package com.jetbrains.rdclient.editorActions.cwm

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.editor.impl.EditorImpl
import com.jetbrains.rdclient.requests.cwm.FrontendAsyncRequestWithImmediateResult
import com.jetbrains.rdclient.requests.cwm.FrontendIdeGateway
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.model.RdCallEditorActionRequest
import com.jetbrains.rider.model.RdPatch
import com.jetbrains.rider.model.RdRequest
import com.jetbrains.rider.model.TextControlId

class FrontendCallEditorActionRequest(
  patch: RdPatch,
  private val editorId: TextControlId,
  private val frontendActionId: String,
  project: Project
) : FrontendAsyncRequestWithImmediateResult(project, patch) {

  override val isBatchingAllowed: Boolean
    get() = true

  override fun redo(): Boolean {
    // If the editor can no longer be found, redo reports failure.
    val editor = editorHost.tryGetEditor(editorId) as? EditorImpl ?: return false

    val ideGateway = project.getService(FrontendIdeGateway::class.java)
    patch = ideGateway.executeBulkUpdate(editor) {
      val actionId = frontendActionId
      val action = ActionManager.getInstance().getAction(actionId)
      // A missing action throws IllegalStateException inside the bulk update rather than silently
      // doing nothing.
      checkNotNull(action) { "Not found action id: $actionId" }
      val dataContext = editor.dataContext

      // The replayed action is reported as coming from a keyboard shortcut, with the editor's own
      // data context.
      val event = AnActionEvent.createFromAnAction(action, null, ActionPlaces.KEYBOARD_SHORTCUT, dataContext)
      ActionUtil.performActionDumbAwareWithCallbacks(action, event, dataContext)
    }
    // Redo counts as successful when a patch was produced, or when the request is still executing.
    return patch != null || status.isExecuting
  }

  override fun createRdRequest(): RdRequest {
    val backend = IdeBackend.getInstance(project)
    // The backend may know the action under a different id, so the frontend id is mapped first.
    val backendActionId = backend.getBackendActionId(frontendActionId)
    return RdCallEditorActionRequest(backendActionId, editorId, id)
  }
}
