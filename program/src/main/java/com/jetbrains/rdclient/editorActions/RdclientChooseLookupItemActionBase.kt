package com.jetbrains.rdclient.editorActions

import com.intellij.codeInsight.completion.CodeCompletionHandlerBase
import com.intellij.codeInsight.lookup.LookupManager
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.jetbrains.rdclient.completion.CustomLookupHost
import com.jetbrains.rdclient.completion.tryGetProtocolItem
import com.jetbrains.rdclient.services.IdeBackend

abstract class RdclientChooseLookupItemActionBase(frontendActionId: String, baseHandler: EditorActionHandler) :
  FrontendTypingEditorActionHandler(frontendActionId, baseHandler) {

  /**
   * The backend path is skipped if backend completion is off, there is no active lookup, or the
   * lookup lacks the BACKEND_LOOKUP mark. Only then does the base rule apply.
   */
  override fun shouldSkip(backend: IdeBackend, editor: Editor): Boolean {
    val activeLookup = LookupManager.getActiveLookup(editor)
    // Skip backend action if there is no backend lookup, or if backend completion isn't enabled
    return !backend.useBackendCompletion() || activeLookup == null || activeLookup.getUserData(CustomLookupHost.BACKEND_LOOKUP) == null ||
           super.shouldSkip(backend, editor)
  }

  /**
   * For a protocol item, its asyncBehaviorAllowed flag decides. With no lookup or a non-protocol
   * item, the base rule decides.
   */
  override fun isSynchronous(backend: IdeBackend, editor: Editor, caret: Caret?): Boolean {
    val lookup = LookupManager.getActiveLookup(editor)

    if (lookup != null) {
      val item = lookup.currentItem

      val protocolItem = item.tryGetProtocolItem()
      if (protocolItem != null) {
        // Items that allow asynchronous behavior are not handled synchronously
        return !protocolItem.completionItem.asyncBehaviorAllowed
      }
    }

    return super.isSynchronous(backend, editor, caret)
  }

  /**
   * An async backend item completes itself in the typing session (a step with `completeItem`), so
   * choosing it runs the local handler only instead of a typed action of its own.
   */
  override fun doExecute(editor: Editor, caret: Caret?, dataContext: DataContext) {
    val item = LookupManager.getActiveLookup(editor)?.currentItem.tryGetProtocolItem()
    if (TypingSessions.isEnabled && item?.completionItem?.asyncBehaviorAllowed == true) return executeOnFrontend(editor, caret, dataContext)
    super.doExecute(editor, caret, dataContext)
  }

  /**
   * DIRECT_INSERTION is cleared before the base handler runs, and only under backend completion. A
   * missing project, backend, lookup or current item leaves it untouched.
   */
  override fun executeOnFrontend(editor: Editor, caret: Caret?, dataContext: DataContext?) {
    // With backend completion, clear the direct insertion flag on the current lookup item
    editor.project?.let { project ->
      IdeBackend.tryGetInstance(project)?.let {
        if (it.useBackendCompletion()) {
          LookupManager.getActiveLookup(editor)?.currentItem?.putUserData(CodeCompletionHandlerBase.DIRECT_INSERTION, null)
        }
      }
    }

    super.executeOnFrontend(editor, caret, dataContext)
  }
}
