// Stand-in for the IDE host API's editors: caret(s), selection, scrolling and visible area,
// settings and their listeners. No folding or soft wraps: visual positions are logical ones.
package com.intellij.openapi.editor

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.event.CaretListener
import com.intellij.openapi.editor.event.SelectionListener
import com.intellij.openapi.editor.event.VisibleAreaListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolder
import java.awt.Point
import java.awt.Rectangle
import javax.swing.JComponent

enum class EditorKind { UNTYPED, CONSOLE, PREVIEW, DIFF, MAIN_EDITOR }

enum class ScrollType { RELATIVE, CENTER, MAKE_VISIBLE, CENTER_UP, CENTER_DOWN }

data class LogicalPosition(val line: Int, val column: Int)

data class VisualPosition(val line: Int, val column: Int, val leansRight: Boolean = false)

interface Editor : UserDataHolder {
  val document: Document
  val project: Project?
  val caretModel: CaretModel
  val selectionModel: SelectionModel
  val scrollingModel: ScrollingModel
  val softWrapModel: SoftWrapModel
  val settings: EditorSettings
  val markupModel: com.intellij.openapi.editor.markup.MarkupModel
  val inlayModel: InlayModel
  val foldingModel: FoldingModel
  val colorsScheme: com.intellij.openapi.editor.colors.EditorColorsScheme
  val editorKind: EditorKind
  val isViewer: Boolean
  val isDisposed: Boolean
  val component: JComponent
  val contentComponent: JComponent
  val lineHeight: Int
  fun offsetToLogicalPosition(offset: Int): LogicalPosition
  fun offsetToVisualPosition(offset: Int): VisualPosition
  fun logicalPositionToOffset(pos: LogicalPosition): Int
  fun visualToLogicalPosition(pos: VisualPosition): LogicalPosition
  fun logicalToVisualPosition(pos: LogicalPosition): VisualPosition
  fun xyToLogicalPosition(p: Point): LogicalPosition
  fun logicalPositionToXY(pos: LogicalPosition): Point
}

interface Caret {
  val editor: Editor
  val caretModel: CaretModel
  val offset: Int
  val logicalPosition: LogicalPosition
  val visualPosition: VisualPosition
  val selectionStart: Int
  val selectionEnd: Int
  val selectionStartPosition: VisualPosition
  val selectionEndPosition: VisualPosition
  val leadSelectionOffset: Int
  val leadSelectionPosition: VisualPosition
  val selectedText: String?
  fun hasSelection(): Boolean
  fun removeSelection()
  fun setSelection(startOffset: Int, endOffset: Int)
  fun setSelection(startPosition: VisualPosition?, startOffset: Int, endPosition: VisualPosition?, endOffset: Int)
  fun moveToOffset(offset: Int)
  fun moveToVisualPosition(pos: VisualPosition)
  /** False once the caret is removed from its editor. */
  val isValid: Boolean get() = caretModel.allCarets.contains(this)
}

interface CaretModel {
  val allCarets: List<Caret>
  val primaryCaret: Caret
  val currentCaret: Caret
  val caretCount: Int
  val offset: Int
  val visualPosition: VisualPosition
  fun moveToOffset(offset: Int)
  fun addCaretListener(listener: CaretListener)
  fun addCaretListener(listener: CaretListener, parentDisposable: Disposable)
  fun removeCaretListener(listener: CaretListener)
  /** Runs [action] for each caret, each one current in turn. */
  fun runForEachCaret(action: (Caret) -> Unit) = allCarets.forEach(action)
  /** Leaves only the primary caret; with one caret there is nothing to remove. */
  fun removeSecondaryCarets() {}
  /** Adds a caret at the position; null when this model keeps a single caret. */
  fun addCaret(pos: VisualPosition): Caret? = null
}

interface SelectionModel {
  val selectionStart: Int
  val selectionEnd: Int
  val selectedText: String?
  fun hasSelection(): Boolean
  fun setSelection(startOffset: Int, endOffset: Int)
  fun removeSelection()
  /**
   * Ignores allCarets and clears only this model's selection; the IDE, given true, clears every
   * caret's selection.
   */
  fun removeSelection(allCarets: Boolean) = removeSelection()
  fun addSelectionListener(listener: SelectionListener)
  fun addSelectionListener(listener: SelectionListener, parentDisposable: Disposable)
  fun removeSelectionListener(listener: SelectionListener)
}

interface ScrollingModel {
  val visibleArea: Rectangle
  fun scrollTo(pos: LogicalPosition, scrollType: ScrollType)
  fun scrollToCaret(scrollType: ScrollType)
  fun addVisibleAreaListener(listener: VisibleAreaListener)
  fun removeVisibleAreaListener(listener: VisibleAreaListener)
}

class SoftWrap(val start: Int, val end: Int)

interface SoftWrapModel {
  /**
   * Reports no soft wraps, unlike the IDE, where a soft-wrapped line lists its wraps.
   */
  fun getSoftWrapsForLine(documentLine: Int): List<SoftWrap> = emptyList()
  fun getSoftWrap(offset: Int): SoftWrap? = null
  fun isVisible(softWrap: SoftWrap): Boolean = false
}

/** The editor's own settings; indent options come from the code style (see EditorImpl.reinitSettings). */
class EditorSettings {
  private var tabSize = 4
  private var indentSize = 4
  private var useTab = false
  private var rightMargin = 120

  /**
   * The project is ignored; the IDE falls back to the project's code style.
   */
  fun getTabSize(project: Project?) = tabSize
  fun setTabSize(value: Int) { tabSize = value }
  fun getIndentSize(project: Project?) = indentSize
  fun setIndentSize(value: Int) { indentSize = value }
  fun isUseTabCharacter(project: Project?) = useTab
  fun setUseTabCharacter(value: Boolean) { useTab = value }
  fun getRightMargin(project: Project?) = rightMargin
  fun setRightMargin(value: Int) { rightMargin = value }
}
