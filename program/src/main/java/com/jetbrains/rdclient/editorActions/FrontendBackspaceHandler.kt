/*
 * Handles Backspace by deciding per caret whether the backend takes part, and by ending an active
 * completion once deletion moves the caret back far enough. backendIsEnabledForCaret says no for
 * an inlay just left of the caret. When typing sessions are on it defers to the base class;
 * otherwise it asks the backend only for a non-simple preceding character. executeOnFrontend
 * records a hide offset before deleting and compares the caret to it afterwards.
 */
package com.jetbrains.rdclient.editorActions

import com.intellij.codeInsight.lookup.LookupManager
import com.intellij.codeInsight.lookup.impl.LookupImpl
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.VisualPosition
import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.jetbrains.rdclient.completion.FrontendCompletionHost
import com.jetbrains.rdclient.document.getCharAt

class FrontendBackspaceHandler(baseHandler: EditorActionHandler) : FrontendTypingEditorActionHandler("EditorBackSpace", baseHandler) {

  override fun backendIsEnabledForCaret(editor: Editor, caret: Caret?, dataContext: DataContext): Boolean {
    // never optimize out path with inline elements
    with(editor.caretModel) {
      with(currentCaret.visualPosition) {
        // Example: caret at column 4 checks visual column 3 of the same line; at column 0 there is
        // nothing to the left to check.
        if (column > 0 && editor.inlayModel.hasInlineElementAt(VisualPosition(line, column - 1))) return false
      }
    }

    return if (TypingSessions.isEnabled) {
      super.backendIsEnabledForCaret(editor, caret, dataContext)
    }
    else {
      // With a selection, Backspace removes the selection, so the backend is not involved.
      if (editor.selectionModel.hasSelection()) return false
      val charAt = editor.document.getCharAt(editor.caretModel.offset - 1)
      // ask the backend only for a non-simple character before the caret
      if (charAt == null || isSimpleChar(charAt)) false
      else super.backendIsEnabledForCaret(editor, caret, dataContext)
    }
  }

  override fun executeOnFrontend(editor: Editor, caret: Caret?, dataContext: DataContext?) {
    // Captured before the base handler deletes text; null when no LookupImpl is active, in which
    // case no completion is terminated.
    val hideLookupOffset = getHideLookupOffset(editor)
    super.executeOnFrontend(editor, caret, dataContext)
    if (hideLookupOffset != null) {
      terminateSessionIfNeeded(editor, hideLookupOffset)
    }
  }

  private fun getHideLookupOffset(editor: Editor): Int? {
    val lookup = LookupManager.getActiveLookup(editor) as? LookupImpl ?: return null
    var hideOffset = lookup.lookupStart
    val originalStart = lookup.lookupOriginalStart
    // When the original start lies within 0..lookupStart, hide one before it. Example: lookupStart
    // 10 and original start 7 give 6, while -1 or 12 keep 10.
    if (originalStart in 0..hideOffset) {
      hideOffset = originalStart - 1
    }

    return hideOffset
  }

  private fun terminateSessionIfNeeded(editor: Editor, hideLookupOffset: Int) {
    val project = editor.project ?: return
    val completionHost = FrontendCompletionHost.getInstanceOrNull(project) ?: return

    // Deleting back to or past the hide offset ends completion; with hide offset 6, caret 6
    // terminates it and caret 7 does not.
    if (editor.caretModel.offset <= hideLookupOffset) {
      completionHost.terminateCurrentCompletion(reason = "Offset [${editor.caretModel.offset}] < hideOffset [${hideLookupOffset}]")
    }
  }
}
