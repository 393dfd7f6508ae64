/*
 * Sends a typed character to the backend when conditions allow; otherwise it returns CONTINUE so
 * the platform carries on. typeCharOnBackend checks, in order, a forced disable, a backend for the
 * project, shouldSkip, and a backend typed handler at the caret offset. Only after all of these
 * pass does it sync the focused editor and hand the character to a strategy. Other components
 * reach the manager as a project service through getInstance.
 */
package com.jetbrains.rdclient.editorActions

import com.intellij.codeInsight.editorActions.TypedHandlerDelegate.Result
import com.intellij.codeInsight.editorActions.TypedHandlerDelegate.Result.CONTINUE
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.util.messages.Topic
import com.jetbrains.rd.util.reactive.hasTrueValue
import com.jetbrains.rdclient.document.getSandBoxInfo
import com.jetbrains.rdclient.editors.FrontendTextControlHost
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.model.solutionLifecycle

/**
 * Class for all logic about sending typing to backend.
 * Called from [FrontendTypedHandlerDelegate]; uses the asynchronous strategy when typing sessions
 * are enabled and the synchronous one otherwise.
 * */
class FrontendTypedHandlerManager(val project: Project) {

  companion object {
    fun getInstance(project: Project): FrontendTypedHandlerManager {
      return project.getService(FrontendTypedHandlerManager::class.java)
    }

    val logger = Logger.getInstance(FrontendTypedHandlerManager::class.java)
    /**
     * Message bus topic whose listeners implement IFrontendTypingListener and are meant to hear
     * about typing before it is sent to the backend.
     */
    val BEFORE_TYPING_SENT: Topic<IFrontendTypingListener> = Topic(
      "Before the typing signals are sent to backend", IFrontendTypingListener::class.java)

    const val syncAllSymbolsKey: String = "rider.typing.syncAllSymbols"
  }


  /**
   * Returns true when the solution is not ready for typing, when the document has neither a
   * backing file nor sandbox info, or when the sandbox disables assists for this character. For
   * example, a sandbox whose disableTypingAssists contains '(' skips '(' but not 'a'.
   */
  private fun shouldSkip(editor: Editor, backend: IdeBackend, typedChar: Char) : Boolean {
    if (!backend.solution.solutionLifecycle.isReadyForTyping.hasTrueValue) return true

    val sandboxInfo = editor.getSandBoxInfo()
    // A document without a backing file is still handled if it belongs to a sandbox.
    if (FileDocumentManager.getInstance().getFile(editor.document) == null && sandboxInfo == null) {
      return true
    }

    if (sandboxInfo != null &&
        typedChar in sandboxInfo.disableTypingAssists
    ) {
      // typing assists are disabled for this character in the sandbox
      return true
    }
    return false
  }

  fun typeCharOnBackend(c: Char, editor: Editor, file: PsiFile): Result {
    if (CustomTypingSessionPolicy.forceDisable()) {
      return CONTINUE
    }

    val backend = IdeBackend.tryGetInstance(file.project)

    // no backend for this project
    if(backend == null) {
      return CONTINUE
    }

    if (shouldSkip(editor, backend, c)) return CONTINUE

    // Reads the primary caret's offset at call time, which happens before the selection is
    // removed.
    val actualOffset = editor.caretModel.offset

    // typed handler provided by the backend for the caret offset
    val typedHandler = backend.getTypedHandler(editor, actualOffset) ?: return CONTINUE

    // The focused editor is synced before either strategy runs, so the backend works on the editor
    // that received the keystroke.
    FrontendTextControlHost.getInstance(project).syncFocusedEditor(editor)

    if (TypingSessions.isEnabled()) {
      return AsynchronousFrontendTypedHandlerStrategy.typeChar(c, typedHandler, editor, backend)
    }

    return SynchronousFrontendTypedHandlerStrategy.typeChar(c, typedHandler, editor, backend)
  }
}
