/*
 * Helpers for checking whether two RdPatch objects conflict and for applying single patch changes
 * on the frontend. Two patches intersect when one expects a document, editor or clipboard state
 * that the other updates, and the list overload performs the overlap test. The caret and clipboard
 * checks recognise patches that hold exactly one change of a given kind. Each applyTo extension
 * looks up its target synchronizer by id and hands it the change, throwing IllegalStateException
 * if the document, editor or synchronizer is missing.
 */
package com.jetbrains.rdclient.requests.cwm

import com.jetbrains.rd.ide.document.ProtocolDocumentSynchronizer
import com.jetbrains.rdclient.document.FrontendDocumentHost
import com.jetbrains.rdclient.document.getEditorSynchronizer
import com.jetbrains.rdclient.editors.FrontendTextControlHost
import com.jetbrains.rider.model.RdAddHistoryItemToTop
import com.jetbrains.rider.model.RdCaretModelChange
import com.jetbrains.rider.model.RdDocumentChange
import com.jetbrains.rider.model.RdPatch
import com.jetbrains.rider.model.RdScrollingRequest
import com.jetbrains.rider.model.RdSelectionChangeBase

/**
 * Overlap is checked in both directions. The clipboard counts as overlapping whenever one side
 * expects a version and the other updates one, whatever the version values are.
 */
fun isIntersecting(a: RdPatch, b: RdPatch) : Boolean {
  return isIntersecting(a.expectedDocIds, b.updatedDocIds)
         || isIntersecting(a.updatedDocIds, b.expectedDocIds)
         || isIntersecting(a.expectedEditorIds, b.updatedEditorIds)
         || isIntersecting(a.updatedEditorIds, b.expectedEditorIds)
         || a.expectedClipboardVersion != null && b.updatedClipboardVersion != null
         || a.updatedClipboardVersion != null && b.expectedClipboardVersion != null
}

/**
 * Returns false at once if either side is empty; otherwise hashes a and probes it with b, so a =
 * [1, 2] and b = [3, 2] gives true on the second probe.
 */
fun isIntersecting(a: List<Any>, b: List<Any>) : Boolean {
  if (a.isEmpty() || b.isEmpty()) return false
  val aSet = a.toHashSet()
  for (bItem in b) {
    if (aSet.contains(bItem)) return true
  }
  return false
}

/**
 * Only a patch with exactly one change qualifies, so a selection change mixed with other changes
 * is not treated as caret-only.
 */
fun RdPatch.isCaretModelChanges() = changes.size == 1 && changes[0] is RdSelectionChangeBase

fun RdPatch.isClipboardChanges(): Boolean {
  return changes.size == 1 && changes[0] is RdAddHistoryItemToTop
}

fun RdDocumentChange.applyTo(documentHost: FrontendDocumentHost) {
  // Because of the as? cast, a synchronizer of another type fails with the same error as a missing
  // one.
  val documentSynchronizer = documentHost.tryGetSynchronizer(documentId) as? ProtocolDocumentSynchronizer
                             ?: error ("Not found document synchronizer for '${documentId}' id.")
  documentSynchronizer.receiveDocumentChange(this)
}

fun RdSelectionChangeBase.applyTo(editorHost: FrontendTextControlHost) {
  val editor = editorHost.tryGetEditor(editorId)
               ?: error("Not found editor with '$editorId' id.")
  val editorSynchronizer = editor.getEditorSynchronizer() ?: error("editor synchronizer is null")
  // The cast throws ClassCastException if this selection change is not an RdCaretModelChange.
  editorSynchronizer.receiveSelection(this as RdCaretModelChange)
}

fun RdScrollingRequest.applyTo(editorHost: FrontendTextControlHost) {
  val editor = editorHost.tryGetEditor(editorId) ?: error("Not found editor with '$editorId' id.")
  val editorSynchronizer = editor.getEditorSynchronizer() ?: error("editor synchronizer is null")
  editorSynchronizer.receiveScrollingRequest(info)
}
