/*
 * Wraps an RdPatch as an undoable request whose redo, for clipboard and caret patches, builds a
 * fresh patch instead of replaying the old one. undo records a range marker over the patch's caret
 * range. redoCaretModelChange then moves the first caret to the marker's current range, replacing
 * patch with the patch returned by executeBulkUpdate. redoClipboardChange puts the text back on
 * the clipboard in the same way. createRdRequest sends whatever patch is current.
 */
package com.jetbrains.rdclient.requests.cwm

import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.jetbrains.rd.ide.editor.getTheFirstCaretOffset
import com.jetbrains.rdclient.copyPaste.cwm.FrontendCopyPasteManager
import com.jetbrains.rider.model.RdAddHistoryItemToTop
import com.jetbrains.rider.model.RdApplyPathRequest
import com.jetbrains.rider.model.RdCaretChange
import com.jetbrains.rider.model.RdPatch
import com.jetbrains.rider.model.RdRequest
import com.jetbrains.rider.model.RdSelectionChange
import java.awt.datatransfer.StringSelection

/**
 * Clipboard and caret model changes cannot be restored by simply replaying the patch on undo/redo,
 *  so they get special handling here.
 * */
class FrontendApplyPatchRequest(
  initialPatch: RdPatch,
  project: Project,
  ) :
  FrontendAsyncRequestWithImmediateResult(project, initialPatch) {

  /**
   * Set only by undo for caret patches, and consumed by the next caret redo. While it is null, a
   * caret redo returns false.
   */
  private var caretRangeMarker: RangeMarker? = null

  override fun undo() {
    // Remember the caret range so that redo can restore it
    super.undo()
    patch?.let { p ->
      if (p.isCaretModelChanges()) {
        // single() throws unless exactly one editor is expected. If that editor is gone, no marker
        // is made, so a later redo fails.
        val editorId = p.expectedEditorIds.single()
        val editor = editorHost.tryGetEditor(editorId) ?: return
        val range = p.getCaretDocumentRange()
        // The marker follows later edits: after a 3-character insert before offset 10, it starts
        // at 13.
        caretRangeMarker = editor.document.createRangeMarker(range)
      }
    }
  }

  override fun redo(): Boolean {
    patch?.let { p ->
      if (p.isClipboardChanges()) {
        return redoClipboardChange(p)
      }
      else if(p.isCaretModelChanges()) {
        return redoCaretModelChange(p)
      }
    } ?: error("patch is null")
    // Reached for patches that are neither clipboard nor caret changes.
    return false
  }

  private fun redoClipboardChange(p: RdPatch): Boolean {
    // The cast throws if the first change is not a history item.
    val step = p.changes[0] as RdAddHistoryItemToTop
    patch = project.getService(FrontendIdeGateway::class.java).executeBulkUpdate {
      val stringSelection = StringSelection(step.string)
      FrontendCopyPasteManager.getFrontendInstance().setContents(stringSelection)
    }!!
    return true
  }

  private fun redoCaretModelChange(p: RdPatch): Boolean {
    caretRangeMarker?.let { rangeMarker ->
      try {
        val editorId = p.expectedEditorIds.single()
        val editor = editorHost.tryGetEditor(editorId) ?: return false
        val document = editor.document
        val caretModel = editor.caretModel
        // Only the first caret is restored
        val caret = caretModel.getTheFirstCaretOffset()
        // A marker invalidated by deleting its text falls back to the patch's original range, but
        // only if that range still fits in the document.
        val newRange = if (!rangeMarker.isValid) {
          val range = p.getCaretDocumentRange()
          if (range.startOffset < 0 || range.endOffset > document.textLength) {
            return false
          }
          range
        } else {
          TextRange.create(rangeMarker)
        }

        val newPatch = project.getService(FrontendIdeGateway::class.java).executeBulkUpdate {
          newRange.updateCaret(caret)
        } ?: return false
        patch = newPatch
        return true
      }
      finally {
        // Runs on every exit, so a second redo without a new undo returns false.
        caretRangeMarker = null
        rangeMarker.dispose()
      }
    }
    return false
  }

  override fun createRdRequest(): RdRequest {
    patch?.let {
      return RdApplyPathRequest(it, id)
    } ?: error("patch is null")
  }
}

/**
 * An empty range only moves the caret. A range such as (4, 9) selects five characters.
 */
internal fun TextRange.updateCaret(caret: Caret) {
  if (isEmpty) {
    caret.moveToOffset(startOffset)
  } else {
    caret.setSelection(startOffset, endOffset)
  }
}

/**
 * Requires exactly one change. A caret change gives a zero-length range at its new offset.
 */
internal fun RdPatch.getCaretDocumentRange(): TextRange {
  val change = changes.single()
  return when (change) {
    is RdCaretChange ->  TextRange(change.newOffset.offset, change.newOffset.offset)
    is RdSelectionChange -> TextRange(change.newSelection.start.offset, change.newSelection.end.offset)
    else -> error("Unexpected type: ${change::class.simpleName}")
  }
}
