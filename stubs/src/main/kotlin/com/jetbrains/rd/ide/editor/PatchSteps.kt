// Stand-in for the platform layer's inverses of patch steps: working replacements.
package com.jetbrains.rd.ide.editor

import com.jetbrains.rider.model.RdCaretChange
import com.jetbrains.rider.model.RdDocumentChange
import com.jetbrains.rider.model.RdSelectionChange
import com.jetbrains.rider.model.RdTextModificationKind

/** The change that takes the document back. */
fun RdDocumentChange.reverse(): RdDocumentChange {
  val kind = when (modificationKind) {
    RdTextModificationKind.Insert -> RdTextModificationKind.Remove
    RdTextModificationKind.Remove -> RdTextModificationKind.Insert
    else -> modificationKind
  }
  return RdDocumentChange(documentId, startOffset, newText, oldText, kind)
}

fun RdSelectionChange.reverse() = RdSelectionChange(editorId, newSelection, oldSelection)

fun RdCaretChange.reverse() = RdCaretChange(editorId, newOffset, oldOffset)
