// Stand-in for the IDE host API's editor helpers: only the members the project calls.
package com.intellij.openapi.editor.ex.util

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl

object EditorUtil {
  /** True when [position] lies past the end of its line's text. */
  @JvmStatic fun inVirtualSpace(editor: com.intellij.openapi.editor.Editor, position: com.intellij.openapi.editor.LogicalPosition): Boolean {
    val document = editor.document
    if (position.line >= document.lineCount) return true
    return position.column > document.getLineEndOffset(position.line) - document.getLineStartOffset(position.line)
  }

  @JvmStatic fun getSpaceWidth(fontType: Int, editor: Editor): Int = EditorImpl.CHAR_WIDTH

  /** Start of the offset's line, or of the collapsed region's first line that covers it. */
  @JvmStatic fun getNotFoldedLineStartOffset(editor: Editor, offset: Int): Int {
    val start = editor.foldingModel.allFoldRegions.firstOrNull { !it.isExpanded && offset in it.startOffset..it.endOffset }?.startOffset ?: offset
    return editor.document.getLineStartOffset(editor.document.getLineNumber(start))
  }

  @JvmStatic fun getNotFoldedLineEndOffset(editor: Editor, offset: Int): Int {
    val end = editor.foldingModel.allFoldRegions.firstOrNull { !it.isExpanded && offset in it.startOffset..it.endOffset }?.endOffset ?: offset
    return editor.document.getLineEndOffset(editor.document.getLineNumber(end))
  }

  @JvmStatic fun isPointOverText(editor: Editor, point: java.awt.Point): Boolean {
    val position = editor.xyToLogicalPosition(point)
    if (position.line >= editor.document.lineCount) return false
    val line = position.line
    return position.column <= editor.document.getLineEndOffset(line) - editor.document.getLineStartOffset(line)
  }
}
