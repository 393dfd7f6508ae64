/*
 * Replaces a session's optimistic edits with the backend's when asked to merge. Three
 * subscriptions fill the state: local changes into a list, remote changes and the latest remote
 * selection into one UndoableEditorChange. merge reads only that state, so whatever arrived before
 * the lifetime ended is what gets reverted and replayed.
 */
package com.jetbrains.rdclient.editorActions

import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorModificationUtil
import com.intellij.openapi.editor.actionSystem.DocCommandGroupId
import com.intellij.openapi.editor.impl.EditorImpl
import com.jetbrains.rd.rdtext.ITypingSession
import com.jetbrains.rd.rdtext.intrinsics.RdTextChange
import com.jetbrains.rd.rdtext.intrinsics.RdTextChangeKind
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.editors.applyTo
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.model.SelectionRange

/**
 * Commits a one-operation session so that the backend's result is one ordinary undoable command:
 * the optimistic local edits are taken back undo-transparently, then the backend's changes and
 * selection are replayed in a command of their own. Records changes only while [lifetime] lives
 * (the session ends it once a second operation is registered).
 */
class FairMergeStrategy(
  lifetime: Lifetime,
  private val editor: Editor,
  private val backend: IdeBackend,
  documentTypingSession: ITypingSession<RdTextChange>,
  editorTypingSession: ITypingSession<SelectionRange>
) {
  /**
   * Kept in arrival order so merge can walk it backwards.
   */
  private val localChanges = mutableListOf<RdTextChange>()
  private val remoteChange = UndoableEditorChange("Typing")

  init {
    documentTypingSession.onLocalChange.advise(lifetime) { localChanges.add(it) }
    documentTypingSession.onRemoteChange.advise(lifetime) { remoteChange.appendDocumentChange(it) }
    // Each remote selection overwrites the previous one; only the latest is applied.
    editorTypingSession.onRemoteChange.advise(lifetime) { remoteChange.lastSelection = it }
  }

  fun merge() {
    val document = editor.document
    // The flag is set for the whole merge and cleared in finally, even if a step throws.
    val caretKeeping = EditorImpl.DISABLE_CARET_POSITION_KEEPING
    try {
      editor.putUserData(caretKeeping, true)
      runWriteAction {
        CommandProcessor.getInstance().runUndoTransparentAction {
          // Newest first, so each revert sees the offsets its own change left: typing "a" at 0
          // then "b" at 1 is undone as removing "b" at 1, then "a" at 0. toList copies the list
          // before iterating.
          localChanges.toList().asReversed().forEach { revert(it, document) }
        }
        // noneGroupId keeps this command from being merged in undo with neighbouring commands on
        // the document.
        CommandProcessor.getInstance().executeCommand(backend.project, {
          remoteChange.documentChanges.toList().forEach { apply(it, document) }
          remoteChange.lastSelection?.let { applyTo(it, editor) }
          EditorModificationUtil.scrollToCaret(editor)
        }, remoteChange.undoCommandName, DocCommandGroupId.noneGroupId(document))
      }
    }
    finally {
      editor.putUserData(caretKeeping, null)
    }
  }

  private fun apply(change: RdTextChange, document: Document) {
    when (change.kind) {
      RdTextChangeKind.PromoteVersion -> Unit
      // Insert, Remove and Replace all go through replaceString, with an empty old or new side
      // where needed.
      RdTextChangeKind.Reset -> document.setText(change.new)
      else -> document.replaceString(change.startOffset, change.startOffset + change.old.length, change.new)
    }
  }

  /**
   * Inverse of apply: the new text at the change's offset is put back to the old text; Reset and
   * PromoteVersion are left as they are.
   */
  private fun revert(change: RdTextChange, document: Document) {
    when (change.kind) {
      RdTextChangeKind.PromoteVersion, RdTextChangeKind.Reset -> Unit
      else -> document.replaceString(change.startOffset, change.startOffset + change.new.length, change.old)
    }
  }
}
