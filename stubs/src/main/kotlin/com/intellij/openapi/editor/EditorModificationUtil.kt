// Stand-in for the IDE host API's editor edits at the caret: replace the selection or insert at the
// caret, and bring the caret into view.
package com.intellij.openapi.editor

object EditorModificationUtil {
  @JvmStatic fun deleteSelectedText(editor: Editor) {
    val selection = editor.selectionModel
    if (!selection.hasSelection()) return
    val start = selection.selectionStart
    editor.document.deleteString(start, selection.selectionEnd)
    editor.caretModel.moveToOffset(start)
  }

  /** A selection is replaced by [s]; returns the offset after the inserted text. */
  @JvmStatic fun insertStringAtCaret(editor: Editor, s: String, toProcessOverwriteMode: Boolean, toMoveCaret: Boolean): Int {
    val selection = editor.selectionModel
    val start = if (selection.hasSelection()) selection.selectionStart else editor.caretModel.offset
    if (selection.hasSelection()) {
      val end = selection.selectionEnd
      selection.removeSelection()
      editor.document.replaceString(start, end, s)
    }
    else {
      editor.document.insertString(start, s)
    }
    if (toMoveCaret) editor.caretModel.moveToOffset(start + s.length)
    return start + s.length
  }

  @JvmStatic fun scrollToCaret(editor: Editor) = editor.scrollingModel.scrollToCaret(ScrollType.RELATIVE)
}
