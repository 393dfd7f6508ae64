// Stand-in for the platform layer's gateway of frontend changes to the backend: collects what a
// bulk update changes into one patch; a change made outside a bulk update is sent at once.
package com.jetbrains.rd.ide.requests

import com.jetbrains.rider.model.EditableEntityId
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

    /** The editor and its document with the versions they have before the update. */
    fun pushInitialSelectionHintAndEditorVersion(editorId: TextControlId, editor: Any?, editorVersion: RdEditorVersion, documentVersion: RdDocumentVersion) {
      if (editorId !in editorIds) { editorIds.add(editorId); editorVersions.add(editorVersion) }
      if (editorId.documentId !in docIds) { docIds.add(editorId.documentId); docVersions.add(documentVersion) }
    }

    fun addChange(change: RdPatchStep) { changes.add(change) }

    fun addClipboardChange(change: RdClipboardChange, fromVersion: Int, toVersion: Int) {
      if (expectedClipboardVersion == null) expectedClipboardVersion = fromVersion
      updatedClipboardVersion = toVersion
      changes.add(change)
    }

    fun build(): RdPatch? =
      if (changes.isEmpty()) null
      else RdPatch(docIds.toList(), docVersions.toList(), docIds.toList(), docVersions.toList(), editorIds.toList(), editorVersions.toList(),
                   editorIds.toList(), editorVersions.toList(), expectedClipboardVersion, updatedClipboardVersion, changes.toList(),
                   null, null, null, false)
  }
}
