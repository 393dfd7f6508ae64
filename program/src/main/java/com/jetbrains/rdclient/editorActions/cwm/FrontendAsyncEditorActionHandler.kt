/*
 * Routes an editor action either to a plain local run or to a path where the backend is involved,
 * wrapping an existing handler. isEnabledForCaret and doExecute both ask backendIsEnabled first,
 * and fall back to the wrapped handler when it says no. In immediate-result mode the wrapped
 * handler runs locally inside FrontendIdeGateway.executeBulkUpdate, and the resulting patch is
 * sent as a FrontendCallEditorActionRequest. In the other mode nothing runs locally, and the
 * action is handed to FrontendAsyncActionHost. Paste actions first copy the clipboard into the
 * frontend copy-paste manager.
 */
package com.jetbrains.rdclient.editorActions.cwm

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.getStringContent
import com.jetbrains.rd.platform.util.getProject
import com.jetbrains.rdclient.actions.base.FrontendActionUpdateTrait
import com.jetbrains.rdclient.actions.cwm.FrontendAsyncActionHost
import com.jetbrains.rdclient.copyPaste.cwm.FrontendCopyPasteManager
import com.jetbrains.rdclient.copyPaste.cwm.ProtocolClipboardSynchronizer
import com.jetbrains.rdclient.document.getTextControlId
import com.jetbrains.rdclient.requests.cwm.FrontendAsyncRequestExecutor
import com.jetbrains.rdclient.requests.cwm.FrontendIdeGateway

/**
 * Proxifies editor action handlers.
 */
class FrontendAsyncEditorActionHandler(
  private val frontendId: String,
  private val baseHandler: EditorActionHandler,
  private val withImmediateResult: Boolean
) : EditorActionHandler(), FrontendActionUpdateTrait {

  private fun backendIsEnabled(editor: Editor, dataContext: DataContext): Boolean {
    // Several carets always turn the backend path down, so multi-caret edits run only through the
    // wrapped handler.
    if (editor.caretModel.allCarets.size > 1) return false
    return editor.getTextControlId() != null && frontendUpdate(frontendId, dataContext, null, "unknown")
  }

  override fun isEnabledForCaret(editor: Editor, caret: Caret, dataContext: DataContext): Boolean {
    // In immediate-result mode the action runs locally and also goes to the backend, so both sides
    // must accept it. In the other mode either side accepting is enough.
    return if (withImmediateResult)
      baseHandler.isEnabled(editor, caret, dataContext) && backendIsEnabled(editor, dataContext)
    else
      backendIsEnabled(editor, dataContext) || baseHandler.isEnabled(editor, caret, dataContext)
  }

  override fun doExecute(editor: Editor, caret: Caret?, dataContext: DataContext) {
    if (!backendIsEnabled(editor, dataContext))
      return baseHandler.execute(editor, caret, dataContext)

    val project = dataContext.getProject() ?: return baseHandler.execute(editor, caret, dataContext)
    val editorId = editor.getTextControlId() ?: return baseHandler.execute(editor, caret, dataContext)
    val ideGateway = project.getService(FrontendIdeGateway::class.java)
    // An update that is already in progress must not be nested, so the action simply runs locally.
    if (ideGateway.bulkUpdateInProgress)
      return baseHandler.execute(editor, caret, dataContext)

    if (withImmediateResult) {
      if (frontendId in pasteActionIds) {
        preprocessPasteActionHandler(project)
      }
      // A null patch ends the call without sending any request.
      val patch = ideGateway.executeBulkUpdate(editor) {
        baseHandler.execute(editor, caret, dataContext)
      } ?: return
      val request = FrontendCallEditorActionRequest(patch, editorId, frontendId, project)
      FrontendAsyncRequestExecutor.getInstance(project).execute(request)
    }
    else {
      // Nothing runs locally here; the frontend action id is passed to the host, with "unknown" as
      // the place.
      FrontendAsyncActionHost.getInstance(project).execute(frontendId, dataContext, "unknown")
    }
  }

  /**
   * Preprocesses Paste and Paste Simple actions
   */
  private fun preprocessPasteActionHandler(project: Project) {
    val clipboardSynchronizer = ProtocolClipboardSynchronizer.getInstance(project)
    // Content the protocol synchronizer already holds is left as is.
    if (clipboardSynchronizer.isOwnContent) return

    val copyPasteManager = FrontendCopyPasteManager.getFrontendInstance()
    val transferable = copyPasteManager.contents ?: return
    // Only transferables with string content are copied.
    getStringContent(transferable) ?: return
    // just set content to have it locally on the frontend
    copyPasteManager.setContents(transferable)
  }

  companion object {
    /**
     * Frontend action ids whose immediate-result run first calls preprocessPasteActionHandler.
     */
    private val pasteActionIds = setOf("EditorPaste", "EditorPasteSimple")
  }
}
