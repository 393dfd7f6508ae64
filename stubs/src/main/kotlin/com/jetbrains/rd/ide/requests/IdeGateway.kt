// Stand-in for the platform layer's gateway of frontend changes to the backend: collects what a
// bulk update changes (the editor's document, its caret and selection, the clipboard) into one patch
// with the versions before and after; a clipboard change made outside a bulk update is sent at once.
package com.jetbrains.rd.ide.requests

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.jetbrains.rd.ide.document.increment
import com.jetbrains.rider.model.DocOffsetAndVirtualModel
import com.jetbrains.rider.model.EditableEntityId
import com.jetbrains.rider.model.RdCaretChange
import com.jetbrains.rider.model.RdDocumentChange
import com.jetbrains.rider.model.RdSelectionChange
import com.jetbrains.rider.model.RdSelectionRange
import com.jetbrains.rider.model.RdTextModificationKind
import com.jetbrains.rider.model.RdClipboardChange
import com.jetbrains.rider.model.RdDocumentVersion
import com.jetbrains.rider.model.RdEditorVersion
import com.jetbrains.rider.model.RdPatch
import com.jetbrains.rider.model.RdPatchStep
import com.jetbrains.rider.model.TextControlId

abstract class IdeGateway<TDocument, TEditor> {
  var currentPatchBuilder: PatchBuilder? = null
    private set

  val bulkUpdateInProgress: Boolean get() = currentPatchBuilder != null

  abstract fun sendPatch(patch: RdPatch)

  abstract fun executeBulkUpdate(editor: TEditor, block: () -> Unit): RdPatch?

  /** Runs [block], collecting its changes; null when it changed nothing. */
  fun executeBulkUpdate(block: () -> Unit): RdPatch? {
    check(currentPatchBuilder == null) { "Bulk update is already in progress" }
    val builder = PatchBuilder()
    currentPatchBuilder = builder
    try {
      block()
    }
    finally {
      currentPatchBuilder = null
      builder.finish()
    }
    return builder.build()
  }

  fun sendClipboardChange(change: RdClipboardChange, fromVersion: Int, toVersion: Int) {
    val builder = currentPatchBuilder
    if (builder != null) builder.addClipboardChange(change, fromVersion, toVersion)
    else PatchBuilder().apply { addClipboardChange(change, fromVersion, toVersion) }.build()?.let { sendPatch(it) }
  }

  class PatchBuilder {
    private val docIds = ArrayList<EditableEntityId>()
    private val docVersions = ArrayList<RdDocumentVersion>()
    private val editorIds = ArrayList<TextControlId>()
    private val editorVersions = ArrayList<RdEditorVersion>()
    private var expectedClipboardVersion: Int? = null
    private var updatedClipboardVersion: Int? = null
    private val changes = ArrayList<RdPatchStep>()

    private var editor: Editor? = null
    private var caretHint: RdCaretChange? = null
    private var selectionHint: RdSelectionChange? = null
    private val documentListener = object : DocumentListener {
      override fun documentChanged(event: DocumentEvent) {
        val kind = when {
          event.isWholeTextReplaced -> RdTextModificationKind.Reset
          event.oldLength == 0 -> RdTextModificationKind.Insert
          event.newLength == 0 -> RdTextModificationKind.Remove
          else -> RdTextModificationKind.Replace
        }
        changes.add(RdDocumentChange(docIds[0], event.offset, event.oldFragment.toString(), event.newFragment.toString(), kind))
      }
    }

    /** The editor and its document with the versions they have before the update; its changes are recorded from now on. */
    fun pushInitialSelectionHintAndEditorVersion(editorId: TextControlId, editor: Any?, editorVersion: RdEditorVersion, documentVersion: RdDocumentVersion) {
      if (this.editor != null) return
      editorIds.add(editorId); editorVersions.add(editorVersion)
      docIds.add(editorId.documentId); docVersions.add(documentVersion)
      this.editor = (editor as Editor).also { it.document.addDocumentListener(documentListener) }
      val selection = editor.selection()
      if (selection.start == selection.end) caretHint = RdCaretChange(editorId, selection.start, selection.start)
      else selectionHint = RdSelectionChange(editorId, selection, selection)
    }

    /** Stops recording; a moved caret or changed selection becomes the last step. */
    internal fun finish() {
      val editor = editor ?: return
      editor.document.removeDocumentListener(documentListener)
      val before = selectionHint?.newSelection ?: caretHint!!.newOffset.let { RdSelectionRange(it, it) }
      val after = editor.selection()
      if (after != before) changes.add(if (before.start == before.end && after.start == after.end) RdCaretChange(editorIds[0], before.start, after.start)
                                       else RdSelectionChange(editorIds[0], before, after))
    }

    private fun Editor.selection() = caretModel.primaryCaret.let { caret ->
      val anchor = if (caret.hasSelection()) caret.leadSelectionOffset else caret.offset
      RdSelectionRange(DocOffsetAndVirtualModel(anchor, 0), DocOffsetAndVirtualModel(caret.offset, 0))
    }

    fun addChange(change: RdPatchStep) { changes.add(change) }

    fun addClipboardChange(change: RdClipboardChange, fromVersion: Int, toVersion: Int) {
      if (expectedClipboardVersion == null) expectedClipboardVersion = fromVersion
      updatedClipboardVersion = toVersion
      changes.add(change)
    }

    /** Each document change steps the document's version, a caret or selection step the editor's. */
    fun build(): RdPatch? {
      if (changes.isEmpty()) return null
      val documentSteps = changes.count { it is RdDocumentChange }
      val editorSteps = changes.count { it is RdCaretChange || it is RdSelectionChange }
      val updatedDocVersions = docVersions.map { (1..documentSteps).fold(it) { v, _ -> v.increment() } }
      val updatedEditorVersions = editorVersions.map { (1..editorSteps).fold(it) { v, _ -> v.incrementMaster(true) } }
      return RdPatch(docIds.toList(), docVersions.toList(), docIds.toList(), updatedDocVersions, editorIds.toList(), editorVersions.toList(),
                     editorIds.toList(), updatedEditorVersions, expectedClipboardVersion, updatedClipboardVersion, changes.toList(),
                     selectionHint, caretHint, null, false)
    }
  }
}
