/*
 * Declares the typing-session contract that frontend handlers call to type characters, run typed
 * actions, hand out timestamps, and check or wait for sync with the backend. The type also exposes
 * a Suppressor.
 */
package com.jetbrains.rdclient.editorActions

import com.intellij.codeInsight.editorActions.TypedHandlerDelegate
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.editors.Suppressor
import com.jetbrains.rdclient.services.IdeBackend

interface ITypingSessions {
  /**
   * The optimisticTypedHandler receives the character and the editor, and the call returns a
   * platform TypedHandlerDelegate.Result.
   */
  fun type(c: Char, typedHandler: FrontendTypedHandler, editor: Editor, backend: IdeBackend, optimisticTypedHandler: (c: Char, editor: Editor) -> Unit): TypedHandlerDelegate.Result
  fun typeCharCookie(ch: Char, editor: Editor, project: Project): Disposable
  /**
   * FrontendTypingEditorActionHandler passes its base-handler execution as optimisticTypedAction.
   */
  fun executeTypedAction(actionId: String, editor: Editor, dataContext: DataContext, optimisticTypedAction: () -> Unit)
  fun executeUnderSessionWithNextTimestamp(block: (timestamp: Int) -> Unit)
  fun isTypingSessionSynced(): Boolean
  fun forceCloseActiveSession(reason: String)
  fun adviseBackendTypingsSynced(id: String, lifetime: Lifetime, action: () -> Unit)
  fun waitForSessionTermination(reason: String)
  fun hasActiveSession(): Boolean
  val suppressor: Suppressor


}
