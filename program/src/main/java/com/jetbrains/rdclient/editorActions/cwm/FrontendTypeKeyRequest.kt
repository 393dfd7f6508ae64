/*
 * Carries one typed character whose immediate local result must also reach the backend. redo types
 * the character again into the editor inside a bulk update and keeps the new patch. The protocol
 * request carries the character, the editor id and the request id.
 */
package com.jetbrains.rdclient.editorActions.cwm

import com.intellij.openapi.editor.impl.EditorImpl
import com.jetbrains.rdclient.requests.cwm.FrontendAsyncRequestWithImmediateResult
import com.jetbrains.rdclient.requests.cwm.FrontendIdeGateway
import com.jetbrains.rider.model.RdPatch
import com.jetbrains.rider.model.RdRequest
import com.jetbrains.rider.model.RdTypeKeyRequest
import com.jetbrains.rider.model.TextControlId
import com.intellij.openapi.project.Project

class FrontendTypeKeyRequest(
  patch: RdPatch,
  private val charTyped: Char,
  private val editorId: TextControlId,
  project: Project
) : FrontendAsyncRequestWithImmediateResult(project, patch) {
  override val isBatchingAllowed: Boolean
    get() = true

  override fun redo(): Boolean {
    val editor = editorHost.tryGetEditor(editorId) as? EditorImpl ?: return false

    val ideGateway = project.getService(FrontendIdeGateway::class.java)
    patch = ideGateway.executeBulkUpdate(editor) {
      editor.type(charTyped.toString())
    }
    // A null patch still counts as success while the request is executing. If the editor is gone,
    // redo returns false.
    return patch != null || status.isExecuting
  }

  override fun createRdRequest(): RdRequest {
    return RdTypeKeyRequest(charTyped, editorId, id)
  }
}
