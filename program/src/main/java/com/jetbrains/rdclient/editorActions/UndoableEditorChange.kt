/*
 * Collects document changes in append order and the last selection under an optional undo command
 * name. Only that name takes part in data-class equality.
 */
package com.jetbrains.rdclient.editorActions

import com.jetbrains.rd.rdtext.intrinsics.RdTextChange
import com.jetbrains.rider.model.SelectionRange

internal data class UndoableEditorChange(val undoCommandName: String? = null) {
  private val _documentChanges: MutableList<RdTextChange> = mutableListOf()
  public val documentChanges: List<RdTextChange> get() = _documentChanges
  public fun appendDocumentChange(change: RdTextChange) {
    _documentChanges.add(change)
  }
  public var lastSelection: SelectionRange? = null
}
