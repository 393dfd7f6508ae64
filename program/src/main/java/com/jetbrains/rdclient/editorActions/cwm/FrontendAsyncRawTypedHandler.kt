/*
 * Intercepts typed characters. When ActionCallPolicy marks "type%" as involving the backend, the
 * character is typed locally inside a bulk update and the patch is sent as a
 * FrontendTypeKeyRequest. In every other case the character goes on to the next handler.
 * beforeExecute is skipped on the backend path.
 */
package com.jetbrains.rdclient.editorActions.cwm

import com.intellij.codeInsight.template.impl.TemplateManagerImpl
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.ActionPlan
import com.intellij.openapi.editor.actionSystem.TypedActionHandler
import com.intellij.openapi.editor.actionSystem.TypedActionHandlerEx
import com.jetbrains.rd.platform.util.getProject
import com.jetbrains.rdclient.actions.ActionCallPolicy
import com.jetbrains.rdclient.editors.FrontendTextControlHost
import com.jetbrains.rdclient.requests.cwm.FrontendAsyncRequestExecutor
import com.jetbrains.rdclient.requests.cwm.FrontendIdeGateway

class FrontendAsyncRawTypedHandler(private val nextHandler: TypedActionHandler) : TypedActionHandlerEx {
  override fun beforeExecute(editor: Editor, c: Char, context: DataContext, plan: ActionPlan) {
    // On the backend path the next handler's beforeExecute planning is not called.
    if (ActionCallPolicy.getInstance().getActionCallStrategy(context, "type%").isBackendInvolved) return
    if (nextHandler is TypedActionHandlerEx) {
      nextHandler.beforeExecute(editor, c, context, plan)
    }
  }

  override fun execute(editor: Editor, charTyped: Char, dataContext: DataContext) {
    // A true result means the character was already handled, so the next handler must not type it
    // again.
    if (executeBackendTypedAction(editor, charTyped, dataContext)) return

    nextHandler.execute(editor, charTyped, dataContext)
  }

  private fun executeBackendTypedAction(editor: Editor, charTyped: Char, dataContext: DataContext): Boolean {
    if (!ActionCallPolicy.getInstance().getActionCallStrategy(dataContext, "type%").isBackendInvolved) return false
    val project = dataContext.getProject() ?: return false
    val editorId = editor.getUserData(FrontendTextControlHost.textControlIdKey) ?: return false
    val ideGateway = project.getService(FrontendIdeGateway::class.java)
    // A bulk update already in progress, or a live template being edited, sends typing through the
    // plain local path.
    if (ideGateway.bulkUpdateInProgress) return false
    if (isTemplateActive(editor)) return false

    // A null patch still returns true, so the character is neither retyped nor sent.
    val patch = ideGateway.executeBulkUpdate(editor) {
      nextHandler.execute(editor, charTyped, dataContext)
    } ?: return true
    val requestExecutor = FrontendAsyncRequestExecutor.getInstance(project)
    val request = FrontendTypeKeyRequest(patch, charTyped, editorId, project)
    requestExecutor.execute(request)
    return true
  }

  companion object {
    private val LOG = Logger.getInstance(FrontendAsyncRawTypedHandler::class.java)

    /**
     * A template counts as active only while its state exists and is not finished.
     */
    private fun isTemplateActive(editor: Editor): Boolean {
      val templateState = TemplateManagerImpl.getTemplateState(editor)
      return templateState != null && !templateState.isFinished
    }
  }
}
