/*
 * Connects the shared IDE gateway to the frontend. sendPatch wraps a patch in
 * FrontendApplyPatchRequest and hands it to the project's async request executor.
 * executeBulkUpdate records the editor's selection and versions into the patch being built, then
 * runs the caller's block.
 */
package com.jetbrains.rdclient.requests.cwm

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.requests.IdeGateway
import com.jetbrains.rdclient.document.getEditorSynchronizer
import com.jetbrains.rdclient.document.getFirstDocumentSynchronizer
import com.jetbrains.rdclient.document.getTextControlId
import com.jetbrains.rider.model.RdDocumentVersion
import com.jetbrains.rider.model.RdEditorVersion
import com.jetbrains.rider.model.RdPatch
import com.intellij.openapi.editor.Editor

class FrontendIdeGateway(private val project: Project) : IdeGateway<Document, Editor>() {

  /**
   * Construction fails if the project has no FrontendAsyncRequestExecutor component.
   */
  private val requestExecutor = project.getComponent(FrontendAsyncRequestExecutor::class.java)
    ?: error("Component ${FrontendAsyncRequestExecutor::class.java} not found in container $project")

  override fun sendPatch(patch: RdPatch) {
    val request = FrontendApplyPatchRequest(patch, project)
    requestExecutor.execute(request)
  }

  @Suppress("DuplicatedCode")
  override fun executeBulkUpdate(editor: Editor, block: () -> Unit): RdPatch? {
    return executeBulkUpdate {
      val editorSynchronizer = editor.getEditorSynchronizer() ?: error("editorSynchronizer")
      val editorId = editor.getTextControlId() ?: error("editorId")
      val documentSynchronizer = editor.document.getFirstDocumentSynchronizer(project) ?: error("documentSynchronizer")

      // Pushed before block() so the patch keeps the selection and versions from before the edits;
      // the !! throws if no patch builder is set when this runs.
      currentPatchBuilder!!.pushInitialSelectionHintAndEditorVersion(editorId, editor, editorSynchronizer.version as RdEditorVersion, documentSynchronizer.version as RdDocumentVersion)
      block()
    }
  }
}
