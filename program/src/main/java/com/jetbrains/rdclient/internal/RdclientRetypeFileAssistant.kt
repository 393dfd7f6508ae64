/*
 * Runs at the end of an IDE retype to check that the backend model document and the frontend
 * editor text agree. It goes from the editor to its project, then the first document synchronizer,
 * then that synchronizer's model document, and returns quietly if any step is missing. It then
 * asks the backend for the whole text and opens a diff only when a non-null reply differs from the
 * editor text.
 */
package com.jetbrains.rdclient.internal

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.diff.DiffContentFactory
import com.intellij.diff.DiffDialogHints
import com.intellij.diff.DiffManager
import com.intellij.diff.requests.SimpleDiffRequest
import com.intellij.internal.retype.RetypeFileAssistant
import com.intellij.openapi.editor.Editor
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.document.getFirstDocumentSynchronizer
import com.jetbrains.rdclient.services.IdeBackend

/**
 * The [RetypeFileAssistant] EP allows us to be notified of when a retype has finished.
 * If the backend text then differs from the frontend document, a diff is shown.
 */
class RdclientRetypeFileAssistant : RetypeFileAssistant {
  /**
   * Every lookup element offered during the retype is accepted.
   */
  override fun acceptLookupElement(element: LookupElement)= true

  override fun retypeDone(editor: Editor) {
    val project = editor.project ?: return
    val document = editor.document
    val firstDocumentSynchronizer = document.getFirstDocumentSynchronizer(project) ?: return
    val modelDocument = firstDocumentSynchronizer.modelDocument ?: return
    val ideBackend = IdeBackend.getInstance(project)
    // Blocks until the backend replies, and the eternal lifetime means no shorter scope here can
    // cancel the request.
    val wholeText = ideBackend.callSynchronously(modelDocument.compareAllTextTask, Unit, Lifetime.eternal)

    if (wholeText == null || wholeText == editor.document.text) return

    val fromBackendContent = DiffContentFactory.getInstance().create(wholeText)
    val fromFrontendContent = DiffContentFactory.getInstance().create(project, editor.document)

    // Backend text goes on the left and the live frontend document on the right.
    val diffRequest = SimpleDiffRequest(
      /*title=*/"Backend/frontend text conflict",
      /*fromContent=*/fromBackendContent,
      /*toContent=*/fromFrontendContent,
      /*fromTitle=*/"Backend",
      /*toTitle=*/"Frontend"
    )
    DiffManager.getInstance().showDiff(project, diffRequest, DiffDialogHints.MODAL)
  }
}
