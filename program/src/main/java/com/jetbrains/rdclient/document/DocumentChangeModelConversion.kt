/*
 * Translates between IDE document events and RdTextChange values. createModelChange classifies an
 * event by which fragment is empty. applyModelChange replays a change on a Document and can check
 * it against the text it replaces and the length afterwards.
 */
package com.jetbrains.rdclient.document

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.event.DocumentEvent
import com.jetbrains.rd.rdtext.intrinsics.RdTextChange
import com.jetbrains.rd.rdtext.intrinsics.RdTextChangeKind

/**
 * Converts between IDE document events and text-buffer changes.
 */
object DocumentChangeModelConversion {
  /**
   * Both fragments empty also counts as Insert; fullTextLength is the document's length at the
   * moment of this call.
   */
  fun createModelChange(event: DocumentEvent, sandbox: Boolean): RdTextChange {
    val old = event.oldFragment.toString()
    val new = event.newFragment.toString()
    val kind = when {
      old.isEmpty() -> RdTextChangeKind.Insert
      new.isEmpty() -> RdTextChangeKind.Remove
      else -> RdTextChangeKind.Replace
    }
    return RdTextChange(kind, event.offset, old, new, event.document.textLength)
  }

  /**
   * With [assertConsistency], the replaced text and the resulting length must match the change.
   */
  fun applyModelChange(change: RdTextChange, document: Document, assertConsistency: Boolean) {
    // End of the replaced range: an insert at 5 has old "" and ends at 5, replacing "abc" at 5
    // ends at 8.
    val end = change.startOffset + change.old.length
    // Reset and PromoteVersion are skipped here, as they replace no text at an offset; subSequence
    // throws if the range lies outside the document.
    if (assertConsistency && change.kind != RdTextChangeKind.Reset && change.kind != RdTextChangeKind.PromoteVersion) {
      val actual = document.charsSequence.subSequence(change.startOffset, end).toString()
      require(actual == change.old) { "Change expects '${change.old}' at ${change.startOffset}, document has '$actual'" }
    }
    when (change.kind) {
      RdTextChangeKind.Insert, RdTextChangeKind.InsertLeftSide, RdTextChangeKind.InsertRightSide -> document.insertString(change.startOffset, change.new)
      RdTextChangeKind.Remove -> document.deleteString(change.startOffset, end)
      RdTextChangeKind.Replace -> document.replaceString(change.startOffset, end, change.new)
      RdTextChangeKind.Reset -> document.setText(change.new)
      RdTextChangeKind.PromoteVersion -> Unit
    }
    // The length check runs for every kind, Reset and PromoteVersion included.
    if (assertConsistency) {
      require(document.textLength == change.fullTextLength) { "Document length ${document.textLength} differs from ${change.fullTextLength}" }
    }
  }
}
