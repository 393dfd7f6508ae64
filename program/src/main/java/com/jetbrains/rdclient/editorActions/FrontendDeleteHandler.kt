/*
 * Handles forward Delete, mirroring Backspace but looking at the character after the caret. An
 * inlay at the caret forces a local run, and typing sessions defer to the base class. Otherwise
 * only a non-simple next character brings in the backend.
 */
package com.jetbrains.rdclient.editorActions

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.jetbrains.rdclient.document.getCharAt

class FrontendDeleteHandler(baseHandler: EditorActionHandler) : FrontendTypingEditorActionHandler("EditorDelete", baseHandler) {

  override fun backendIsEnabledForCaret(editor: Editor, caret: Caret?, dataContext: DataContext): Boolean {
    // never optimize out path with inline elements
    with(editor) {
      // The inlay is checked at the caret's own visual position rather than one column to the
      // left.
      if (inlayModel.hasInlineElementAt(caretModel.visualPosition)) return false
    }

    return if (TypingSessions.isEnabled) {
      super.backendIsEnabledForCaret(editor, caret, dataContext)
    }
    else {
      if (editor.selectionModel.hasSelection()) return false
      val charAt = editor.document.getCharAt(editor.caretModel.offset)
      // ask the backend only for a non-simple character ahead of the caret
      if (charAt == null || isSimpleChar(charAt)) false
      else super.backendIsEnabledForCaret(editor, caret, dataContext)
    }
  }

  override fun isSimpleChar(c: Char): Boolean {
    // Whitespace counts as non-simple here, so deleting a space or line break ahead of the caret
    // still asks the backend when sessions are off.
    if (c.isWhitespace()) return false
    return super.isSimpleChar(c)
  }
}
