/*
 * Runs copy or cut in the editor, first firing a request to the backend's clipboard handler when
 * the backend is enabled for the caret. doExecute chooses between a plain local run and a run
 * preceded by callClipboardHandler; a flag shared by all instances keeps nested calls local. The
 * request is fired without waiting for a reply, and the local base handler then runs in both
 * branches.
 */
package com.jetbrains.rdclient.editorActions

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.jetbrains.rdclient.actions.FrontendDataContextManager
import com.jetbrains.rdclient.actions.base.FrontendEditorActionHandler
import com.jetbrains.rdclient.editors.LastFocusedEditorSuppressor
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.model.ClipboardHandlerRequest

open class CopyOrCutHandler(isCopyAction: Boolean, baseHandler: EditorActionHandler) :
  FrontendEditorActionHandler(if (isCopyAction) "EditorCopy" else "EditorCut", baseHandler) {

  companion object {

    /**
     * Shared by every instance through the companion; true while the local handler runs after a
     * backend request, so a re-entrant call skips the backend.
     */
    private var isNestedExecution = false
  }

  override fun doExecute(editor: Editor, caret: Caret?, dataContext: DataContext) {
    val backendEnabled = backendIsEnabledForCaret(editor, caret, dataContext)
    if (!backendEnabled || isNestedExecution) {
      logger.info("Executing frontend editor base handler '${frontendId}'")
      executeOnFrontend(editor, caret, dataContext)
    }
    else {
      // The backend is notified before the local copy or cut runs.
      callClipboardHandler(dataContext)
      try {
        isNestedExecution = true
        logger.info("Executing frontend editor base handler '${frontendId}'")
        executeOnFrontend(editor, caret, dataContext)
      }
      finally {
        // Reset in finally so an exception from the local handler cannot leave later calls stuck
        // on the local-only path.
        isNestedExecution = false
      }
    }
  }

  private fun callClipboardHandler(dataContext: DataContext) {
    val project = dataContext.getData(CommonDataKeys.PROJECT)
    // Without a project there is no backend to reach, so the request is skipped and the caller
    // still runs the local handler.
    if (project == null) {
      logger.error("project is null")
      return
    }

    val modelDataContext = FrontendDataContextManager.createDataContextModel(dataContext)
    val backend = IdeBackend.getInstance(project)
    val backendId = backend.getBackendActionId(frontendId)

    logger.info("Executing read-only clipboard editor handler '${frontendId}'")

    val editorSuppressor = LastFocusedEditorSuppressor.getInstance(project)
    // Suppression on the last focused editor is lifted before the request is fired.
    editorSuppressor.forceReleaseSuppressionForLastFocusedEditor("Release all frontend changes before executing $frontendId")
    backend.actionsModel.copyOrCutHandler.fire(ClipboardHandlerRequest(backendId, modelDataContext))
  }
}
