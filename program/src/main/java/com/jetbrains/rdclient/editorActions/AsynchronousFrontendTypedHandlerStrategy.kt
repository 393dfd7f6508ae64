/*
 * Routes each typed character through the project's typing sessions and hands them an optimistic
 * local edit as a callback. typeChar finds the sessions through the backend's project and returns
 * whatever result they produce.
 */
package com.jetbrains.rdclient.editorActions

import com.intellij.codeInsight.editorActions.TypedHandlerDelegate.Result
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorModificationUtil
import com.intellij.openapi.project.Project
import com.jetbrains.rdclient.services.IdeBackend

object AsynchronousFrontendTypedHandlerStrategy : FrontendTypedHandlerStrategy {

  /**
   * Names the command, removes any selection, then inserts the character at the caret, so typed
   * text replaces selected text.
   */
  private fun optimisticTypeHandler(ch: Char, editor: Editor) {
    CommandProcessor.getInstance().setCurrentCommandName("Typing")
    EditorModificationUtil.deleteSelectedText(editor)
    EditorModificationUtil.insertStringAtCaret(editor, ch.toString(), true, true)
  }

  override fun typeChar(c: Char, typedHandler: FrontendTypedHandler, editor: Editor, backend: IdeBackend): Result {
    val project: Project = backend.project
    val typingSessions: ITypingSessions = TypingSessions.getInstance(project)
    return typingSessions.type(c, typedHandler, editor, backend, this::optimisticTypeHandler)
  }
}
