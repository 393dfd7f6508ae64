@file:JvmName("FrontendApplyPatchRequestKt")

package com.jetbrains.rdclient.requests.cwm

import com.intellij.openapi.editor.Caret
import com.intellij.openapi.util.TextRange
import com.jetbrains.rider.model.RdCaretChange
import com.jetbrains.rider.model.RdPatch
import com.jetbrains.rider.model.RdSelectionChange

/**
 * An empty range only moves the caret; a non-empty one selects from start to end.
 */
internal fun TextRange.updateCaret(caret: Caret) {
  if (isEmpty) {
    caret.moveToOffset(startOffset)
  } else {
    caret.setSelection(startOffset, endOffset)
  }
}

internal fun RdPatch.getCaretDocumentRange(): TextRange {
  // The patch must hold exactly one change, a caret or selection change; anything else throws.
  val change = changes.single()
  return when (change) {
    is RdCaretChange ->  TextRange(change.newOffset.offset, change.newOffset.offset)
    is RdSelectionChange -> TextRange(change.newSelection.start.offset, change.newSelection.end.offset)
    else -> error("Unexpected type: ${change::class.simpleName}")
  }
}
