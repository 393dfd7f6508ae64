/*
 * Routes typing-related editor actions either through a typing session or straight to the base
 * handler. backendIsEnabledForCaret gates everything: it needs a project, an IdeBackend, no skip
 * condition from shouldSkip, and a typed handler at the caret offset. When typing sessions are
 * enabled, doExecute asks isSynchronous how to proceed. Asynchronous actions run the frontend
 * handler inside the session through executeTypedAction. Synchronous ones first wait for the
 * session to end and then fall through to the base handler.
 */
package com.jetbrains.rdclient.editorActions

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.jetbrains.rd.util.reactive.hasTrueValue
import com.jetbrains.rdclient.actions.base.FrontendEditorActionHandler
import com.jetbrains.rdclient.document.getSandBoxInfo
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rdclient.util.idea.hasMultipleEditPoints
import com.jetbrains.rider.model.solutionLifecycle

abstract class FrontendTypingEditorActionHandler(frontendId: String, baseHandler: EditorActionHandler)
:FrontendEditorActionHandler(frontendId, baseHandler) {


  /**
   * Any missing piece yields false before the superclass check runs: a forced disable, no project,
   * no backend, a skip, or no typed handler at the offset.
   */
  override fun backendIsEnabledForCaret(editor: Editor, caret: Caret?, dataContext: DataContext): Boolean =
    !CustomTypingSessionPolicy.forceDisable() &&
    dataContext.getData(CommonDataKeys.PROJECT)?.let {
      IdeBackend.tryGetInstance(it)?.let backend@{
        if (shouldSkip(it, editor)) return@backend false

        // Falls back to the primary caret offset when no caret is passed.
        val offset = caret?.offset ?: editor.caretModel.offset

        it.getTypedHandler(editor, offset)?.let {
          super.backendIsEnabledForCaret(editor, caret, dataContext)

        } ?: false
      }
    } ?: false

  /**
   * Possible override for your custom action.
   *
   * @return false if default checks are passed and we can delegate action.
   */
  protected open fun shouldSkip(backend: IdeBackend, editor: Editor): Boolean {

    // Typing is refused until the solution lifecycle reports that it is ready for typing.
    if (@Suppress("IMPLICIT_CAST_TO_ANY") !backend.solution.solutionLifecycle.isReadyForTyping.hasTrueValue) return true
    if(editor.hasMultipleEditPoints()) return true


    val sandboxInfo = editor.getSandBoxInfo()
    if (sandboxInfo != null && sandboxInfo.disableTypingActions) return true



    return false
  }

  override fun doExecute(editor: Editor, caret: Caret?, dataContext: DataContext) {
    if (backendIsEnabledForCaret(editor, caret, dataContext)) {

      if (TypingSessions.isEnabled()) {
        val project = dataContext.getData(CommonDataKeys.PROJECT) ?: error("project")
        val backend = IdeBackend.getInstance(project)
        val typingSessions = TypingSessions.getInstance(project)

        // backendIsEnabledForCaret already required a typed handler at this offset, which
        // isSynchronous needs in order not to throw.
        if (!isSynchronous(backend, editor, caret)) {
          typingSessions.executeTypedAction(frontendId, editor, dataContext) {
            logger.info("Executing frontend editor base handler '$frontendId'")
            executeOnFrontend(editor, caret, dataContext)
          }
          return
        } else {
          // Waits for the current session to finish, then continues to super.doExecute below.
          typingSessions.waitForSessionTermination("sync typed action '$frontendId'")
        }
      }
    }

    super.doExecute(editor, caret, dataContext)
  }

  protected open fun isSynchronous(backend: IdeBackend, editor: Editor, caret: Caret?): Boolean {
    val offset = caret?.offset ?: editor.caretModel.offset

    return  backend.getTypedHandler(editor, offset)?.let {
      it.isBackendTypedActionSync(frontendId)
    } ?: error("typedHandler")
  }

  /**
   * Letters, digits, whitespace and '.' count as simple. For example, 'a', ' ' and '.' return
   * true, while '(' returns false.
   */
  protected open fun isSimpleChar(c: Char): Boolean {
    return c.isLetterOrDigit() || c.isWhitespace() || c == '.'
  }
}
