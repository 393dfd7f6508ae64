/*
 * Converts caret and selection state between an IntelliJ editor and the protocol model, where each
 * position is a document offset plus a count of virtual columns past the end of the line or
 * visible soft wrap. applyTo writes a SelectionRange into the editor, and createSelectionRange
 * reads one back, using calcVirtualDelta to measure the virtual part. Both act only on the caret
 * with the smallest offset, so other carets are neither read nor changed. The rest are
 * debug-string formatters, an offset helper, destructuring for TextControlTuple and deprecated
 * forwarders.
 */
package com.jetbrains.rdclient.editors

import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.CaretModel
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.editor.VisualPosition
import com.intellij.openapi.editor.ex.DocumentEx
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.jetbrains.rd.ide.editor.calculateVisibleRange
import com.jetbrains.rd.ide.editor.toDebugString
import com.jetbrains.rd.ide.editor.toScrollType
import com.jetbrains.rider.model.DocOffsetAndVirtualModel
import com.jetbrains.rider.model.ScrollKind
import com.jetbrains.rider.model.SelectionRange
import com.jetbrains.rider.model.SelectionRangeWithVersion
import com.jetbrains.rider.model.SelectionVersion
import com.jetbrains.rider.model.TextControlId
import com.jetbrains.rider.model.TextControlTuple
import kotlin.ReplaceWith

/**
 * Sorts every caret by offset and takes the first, so with several carets the one nearest the
 * document start is used.
 */
@Suppress("nothing_to_inline")
private inline fun CaretModel.getTheFirstCaretOffset(): Caret = allCarets.sortedBy { it.offset }.first()

@Suppress("nothing_to_inline")
@Deprecated("This API was moved to rd-platform", ReplaceWith("toScrollType()", "com.jetbrains.rd.ide.editor.toScrollType"))
fun ScrollKind.toScrollType(): ScrollType = this.toScrollType()

/**
 * Takes the visual position of the offset and shifts it right by virtualDelta columns on the same
 * visual line, keeping leansRight; for example column 10 with delta 3 gives column 13. A negative
 * delta fails the require with IllegalArgumentException.
 */
private inline fun Editor.docOffsetAndVirtualToVisualPosition(pos: DocOffsetAndVirtualModel): VisualPosition {
  require(pos.virtualDelta >= 0)
  val position = offsetToVisualPosition(pos.offset)
  return if (pos.virtualDelta == 0) position
  else position.run {
    VisualPosition(line, column + pos.virtualDelta, leansRight)
  }
}

@Suppress("nothing_to_inline")
@Deprecated("This API was moved to rd-platform", ReplaceWith("calculateVisibleRange(editor)", "com.jetbrains.rd.ide.editor.calculateVisibleRange"))
fun calculateVisibleRange(editor: Editor) = calculateVisibleRange(editor)

/**
 * Only the lowest-offset caret is updated. The selection is set first and the caret is moved to
 * the active end afterwards.
 */
fun applyTo(selection: SelectionRange, editor: Editor) {
  val caretToSync: Caret = editor.caretModel.getTheFirstCaretOffset()
  val (anchorPosOffset, anchorVDelta) = selection.selectionAnchor
  val (activePosOffset, activePosVDelta) = selection.activePosition

  // Equal anchor and active positions mean an empty selection, so any existing selection is
  // cleared instead of set.
  if (selection.activePosition == selection.selectionAnchor) {
    if (caretToSync.hasSelection()) caretToSync.removeSelection()
  }
  else if (anchorVDelta > 0 || activePosVDelta > 0) {
    val anchorVPos = editor.docOffsetAndVirtualToVisualPosition(selection.selectionAnchor)
    val activeVPos = editor.docOffsetAndVirtualToVisualPosition(selection.activePosition)
    caretToSync.setSelection(anchorVPos, anchorPosOffset, activeVPos, activePosOffset)
  }
  else caretToSync.setSelection(anchorPosOffset, activePosOffset)

  when {
    // A caret with virtual columns is placed by visual position, because an offset alone cannot
    // point past the line end.
    activePosVDelta > 0 -> {
      val activeVPos = editor.docOffsetAndVirtualToVisualPosition(selection.activePosition)
      caretToSync.moveToVisualPosition(activeVPos)
    }
    else -> {
      caretToSync.moveToOffset(activePosOffset)
    }
  }
}

/**
 * In bulk update every virtual delta is forced to 0 and no visual positions are read. Without a
 * selection, both ends are the caret position. The anchor is always the lead selection offset.
 */
fun CaretModel.createSelectionRange(): SelectionRange {
  val caret = this.getTheFirstCaretOffset()
  val editor = caret.editor
  val isInBulkUpdate = (editor.document as? DocumentEx)?.isInBulkUpdate ?: false
  val caretOffset = caret.offset
  var activePos = if (isInBulkUpdate) caretOffset.createModelPosition()
  else editor.createModelPosition(caretOffset, caret.visualPosition)
  if (!caret.hasSelection()) return SelectionRange(activePos, activePos)
  val selMin = kotlin.math.min(caret.selectionStart, caret.selectionEnd)
  val selMax = kotlin.math.max(caret.selectionStart, caret.selectionEnd)
  // If the caret lies strictly inside the selection, the active end becomes the selection end
  // opposite the lead offset. Example: selection 5..15 with lead 15 and caret 8 gives an active
  // offset of 5.
  if (selMin < caretOffset && caretOffset < selMax) {
    val isSelStartActivePos = caret.leadSelectionOffset != caret.selectionStart
    val offset = if (isSelStartActivePos) caret.selectionStart
                 else caret.selectionEnd
    activePos = if (isInBulkUpdate) offset.createModelPosition()
                else editor.createModelPosition(offset, 
                   if (isSelStartActivePos) caret.selectionStartPosition
                   else caret.selectionEndPosition)
  }

  val anchorPos = if (isInBulkUpdate) caret.leadSelectionOffset.createModelPosition()
  else editor.createModelPosition(caret.leadSelectionOffset, caret.leadSelectionPosition)

  return SelectionRange(anchorPos, activePos)
}

private inline fun Int.createModelPosition() = DocOffsetAndVirtualModel(this, 0)

private inline fun Editor.createModelPosition(offset: Int, visualPosition: VisualPosition) = DocOffsetAndVirtualModel(offset, calcVirtualDelta(this, offset, visualPosition))

// Number of virtual columns the visual position lies past the end of its line or the next visible soft wrap
private fun calcVirtualDelta(editor: Editor, offset: Int, visualPosition: VisualPosition): Int {
  val document = editor.document
  val logicalPosition = editor.visualToLogicalPosition(visualPosition)
  val lineNumber = logicalPosition.line
  val columnNumber = logicalPosition.column
  // A position below the document's last line counts its whole column as virtual.
  if (lineNumber >= document.lineCount) {
    return columnNumber
  }
  var anchorLineEndOffset = document.getLineEndOffset(lineNumber)
  for (softWrap in editor.softWrapModel.getSoftWrapsForLine(logicalPosition.line)) {
    if (!editor.softWrapModel.isVisible(softWrap))
      continue
    val softWrapOffset = softWrap.start

    // For an offset exactly at a visible wrap, when the previous character is on the same visual
    // row, the delta is counted from that character. Example: previous column 40, target column 43
    // gives 2.
    if (softWrapOffset == offset) {
      val prevCharPosition = editor.offsetToVisualPosition(offset - 1)
      if (prevCharPosition.line == visualPosition.line) {
        val delta = visualPosition.column - prevCharPosition.column - 1
        return if (delta < 0) 0 else delta
      }
    }
    // The first visible wrap after the offset ends the row, so it replaces the line end.
    if (softWrapOffset > offset) {
      anchorLineEndOffset = softWrapOffset
      break
    }

    if (softWrapOffset == offset && visualPosition.line < editor.offsetToVisualPosition(offset).line) {
      anchorLineEndOffset = softWrapOffset
      break
    }
  }
  // The logical column minus the column at the row end, clamped at 0. Example: end column 20 and
  // column 24 give 4.
  val lineEndColumnNumber = editor.offsetToLogicalPosition(anchorLineEndOffset).column
  val delta = columnNumber - lineEndColumnNumber
  return if (delta < 0) 0 else delta
}

@Suppress("nothing_to_inline")
inline fun Editor.getPsiFile(): PsiFile? = this.project?.let { project ->
  PsiDocumentManager.getInstance(project).getPsiFile(this.document)
}

@Suppress("nothing_to_inline")
@Deprecated("This API was moved to rd-platform", ReplaceWith("toDebugString()", "com.jetbrains.rd.ide.editor.toDebugString"))
fun DocOffsetAndVirtualModel.toDebugString() = this.toDebugString()

fun SelectionRange.toDebugString() = "(active: ${activePosition.toDebugString()} - anchor: ${selectionAnchor.toDebugString()})"

fun SelectionVersion.toDebugString() = "(master: $masterVersion, slave: $slaveVersion)"

fun SelectionRangeWithVersion.toDebugString() = "${this.selection.toDebugString()} with version ${this.version.toDebugString()}"

@Suppress("nothing_to_inline")
@Deprecated("This API was moved to rd-platform", ReplaceWith("toDebugString()", "com.jetbrains.rd.ide.editor.toDebugString"))
fun TextControlId.toDebugString() = this.toDebugString()

private inline fun CaretModel.getStartOffset(): Int = this.getTheFirstCaretOffset().offset

/**
 * The selection model's start if there is a selection, otherwise the lowest caret offset.
 */
fun Editor.getStartOffset(): Int = if (selectionModel.hasSelection()) selectionModel.selectionStart else caretModel.getStartOffset()

/**
 * Together with component2, this allows destructuring as val (id, textControl) = tuple.
 */
inline operator fun TextControlTuple.component1() = this.id

inline operator fun TextControlTuple.component2() = this.textControl
