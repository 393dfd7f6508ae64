@file:JvmName("FrontendAsyncRequestExecutorKt")

package com.jetbrains.rdclient.requests.cwm

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.impl.EditorImpl
import com.jetbrains.rdclient.copyPaste.cwm.FrontendCopyPasteManager
import com.jetbrains.rdclient.document.FrontendDocumentHost
import com.jetbrains.rdclient.editors.FrontendTextControlHost
import com.jetbrains.rider.model.EditableEntityId
import com.jetbrains.rider.model.RdDocumentVersion
import com.jetbrains.rider.model.RdEditorVersion
import com.jetbrains.rider.model.RdPatch
import com.jetbrains.rider.model.RdTransparentStep
import com.jetbrains.rider.model.TextControlId

internal val logger = Logger.getInstance(FrontendAsyncRequestExecutor::class.java)

/** Max number of request retries */
internal const val maxRetryTrials = 1


/** Batch can't contain more patches than [maxBatchSize] */
internal const val maxBatchSize = 10

internal fun RdPatch.checkExpectedVersions(
  documentHost: FrontendDocumentHost,
  editorHost: FrontendTextControlHost
): Boolean {
  // Compares the versions the patch expects to find.
  return checkVersions(
    expectedDocIds,
    expectedDocVersions,
    expectedEditorIds,
    expectedEditorVersions,
    expectedClipboardVersion,
    documentHost,
    editorHost
  )
}

internal fun RdPatch.checkUpdatedVersions(
  documentHost: FrontendDocumentHost,
  editorHost: FrontendTextControlHost
): Boolean {
  // Compares the versions the patch says it leaves behind.
  return checkVersions(
    updatedDocIds,
    updatedDocVersions,
    updatedEditorIds,
    updatedEditorVersions,
    updatedClipboardVersion,
    documentHost,
    editorHost
  )
}

private fun checkVersions(
  docIds: List<EditableEntityId>,
  expectedDocVersions: List<RdDocumentVersion>,
  editorIds: List<TextControlId>,
  expectedEditorVersions: List<RdEditorVersion>,
  expectedClipboardVersion: Int?,
  documentHost: FrontendDocumentHost,
  editorHost: FrontendTextControlHost
): Boolean {
  // Ids and versions are parallel lists matched by index; a versions list shorter than its ids
  // throws.
  var i = 0
  for (docId in docIds) {
    // A missing synchronizer fails the check without logging; only a version mismatch is logged as
    // an error.
    val actualVersion = documentHost.tryGetSynchronizer(docId)?.version ?: return false
    val expectedVersion = expectedDocVersions[i]
    if (actualVersion != expectedVersion) {
      logger.error("Not matched versions for $docId documentId, actual: $actualVersion, expected: $expectedVersion")
      return false
    }
    i++
  }

  i = 0
  for (editorId in editorIds) {
    val actualVersion = editorHost.tryGetSynchronizer(editorId)?.version ?: return false
    val expectedVersion = expectedEditorVersions[i]
    if (actualVersion != expectedVersion) {
      logger.error("Not matched versions for $editorId editorId, actual: $actualVersion, expected: $expectedVersion")
      return false
    }
    i++
  }

  // A null clipboard version means the clipboard is not checked.
  expectedClipboardVersion?.let {
    val actualClipboardVersion = FrontendCopyPasteManager.getFrontendInstance().version
    if (it != actualClipboardVersion) {
      logger.error("Not matched versions for clipboard, actual: ${FrontendCopyPasteManager.getFrontendInstance().version}, expected: $it")
      return false
    }
  }

  return true
}


internal infix fun RdPatch?.equals(that: RdPatch?): Boolean {
  // Everything but the steps must be equal; two nulls compare equal.
  if (this?.copy(changes = emptyList()) != that?.copy(changes = emptyList())) return false

  // transparent steps are left out of the comparison
  val thisSteps = this?.changes?.filter { it !is RdTransparentStep }
  val thatSteps = that?.changes?.filter { it !is RdTransparentStep }
  return thisSteps == thatSteps
}

/**
 * The caret-shift flag is set only for the block's duration and cleared in finally even if the
 * block throws. Editors that cannot be found are skipped.
 */
internal inline fun FrontendTextControlHost.setEditorSettings(patch: RdPatch, block: () -> Unit) {
  try {
    if (patch.disableCaretShiftOnWhitespace) {
      patch.expectedEditorIds.forEach { editorId ->
        tryGetEditor(editorId)?.apply {
          putUserData(EditorImpl.DISABLE_CARET_SHIFT_ON_WHITESPACE_INSERTION, true)
        }
      }
    }
    block.invoke()
  }
  finally {
    if (patch.disableCaretShiftOnWhitespace) {
      patch.expectedEditorIds.forEach { editorId ->
        tryGetEditor(editorId)?.apply {
          // Storing null removes the key rather than recording false.
          putUserData(EditorImpl.DISABLE_CARET_SHIFT_ON_WHITESPACE_INSERTION, null)
        }
      }
    }
  }
}
