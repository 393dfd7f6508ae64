/*
 * Keeps the inlays of one editor in step with the backend inlay highlighters in its markup model.
 * It creates, moves, retexts and disposes inlays as the markup listener reports highlighter
 * changes. Each highlighter carries an InlayInfo whose inlay list is shared by every editor
 * showing that highlighter, so this class only touches the entry whose editor is its own. Moves
 * are requested by FrontendInlayModelHandler through the highlighter's update request and are
 * applied in afterUpdated only when the request's document version matches the current one.
 */
package com.jetbrains.rdclient.daemon.highlighters.inlays

import com.intellij.codeInsight.daemon.impl.HintRenderer
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Inlay
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.daemon.FrontendMarkupAdapterListener
import com.jetbrains.rdclient.daemon.util.isBackendInlay
import com.jetbrains.rdclient.document.getFirstDocumentSynchronizer
import com.jetbrains.rdclient.editors.FrontendTextControlHost
import com.jetbrains.rdclient.ui.toSimpleText
import com.jetbrains.rider.model.AbstractDocumentVersion

/**
 * The editor must belong to a project, because the init block and currentDocumentVersion both
 * dereference its project with !!.
 */
class FrontendInlayModelAdapter(lifetime: Lifetime, private val editor: EditorImpl) : FrontendMarkupAdapterListener {
  private val frontendTextControlHost: FrontendTextControlHost

  init {
    val project = editor.project!!
    FrontendInlayDocumentWatcher(project, editor, this).attach(lifetime)
    // Stops the inlay model from using the caret position to decide where inlays go when the
    // document changes.
    editor.inlayModel.setConsiderCaretPositionOnDocumentUpdates(false)
    frontendTextControlHost = FrontendTextControlHost.getInstance(project)
  }

  private fun addInlay(highlighter: RangeHighlighterEx) {
    val inlayInfo = highlighter.getInlayInfo()
    if (inlayInfo == null) {
      LOG.debug("Skipping inlay add for highlighter with no inlay info")
      return
    }

    // Keeps at most one inlay per editor in an InlayInfo, so a repeated add for the same
    // highlighter does nothing.
    val alreadyExists = inlayInfo.inlays.any { it.editor == editor }
    if (alreadyExists) {
      LOG.debug("Skipping inlay add because inlay for this editor already exists")
      return
    }

    val inlay = createInlay(inlayInfo, highlighter.startOffset)
    inlayInfo.inlays.add(inlay)
  }

  private fun createInlay(inlayInfo: InlayInfo, offset: Int): Inlay<InlayHintRenderer> {
    // The renderer gets the backend's text, id and attribute id, and relatesToPrecedingText
    // decides which side of the offset the inlay sticks to.
    return editor.inlayModel.addInlineElement(offset, inlayInfo.relatesToPrecedingText,
                                              InlayHintRenderer(inlayInfo.text, inlayInfo.id, inlayInfo.attributeId))
  }

  override fun afterBulkAdd(highlighters: List<RangeHighlighterEx>) {
    // The count is taken first so that bulkInlayOperation can skip empty batches and choose batch
    // mode before any inlay is touched.
    val backendInlaysCount = highlighters.count { highlighter -> highlighter.isBackendInlay() }
    bulkInlayOperation(backendInlaysCount) {
      for (highlighter in highlighters) {
        if (!highlighter.isBackendInlay()) continue
        addInlay(highlighter)
      }
    }
  }

  private fun removeInlay(highlighter: RangeHighlighterEx) {
    val inlayInfo = highlighter.getInlayInfo()
    if (inlayInfo == null) {
      LOG.debug("Can't remove inlay: no inlay info for highlighter")
      return
    }

    val inlay = inlayInfo.inlays.firstOrNull { it.editor == editor }
    if (inlay == null) {
      LOG.debug("Can't remove inlay: no inlay for this editor in inlay info")
      return
    }

    // While the editor is closing, the inlay is not disposed here, but it is still dropped from
    // the InlayInfo below.
    if (!frontendTextControlHost.isEditorClosing(editor)) Disposer.dispose(inlay)
    else LOG.debug( "Skipping inlay dispose: editor is closing")

    // If we have no more inlays for this highlighter, clear the inlay data
    if (inlayInfo.inlays.size == 1) highlighter.setInlayInfo(null)
    else inlayInfo.inlays.remove(inlay)
  }

  /**
   * This runs before the removal, so the highlighters still hold their InlayInfo when it is read.
   */
  override fun beforeBulkRemove(highlighters: List<RangeHighlighterEx>) {
    val backendInlaysCount = highlighters.count { highlighter -> highlighter.isBackendInlay() }
    bulkInlayOperation(backendInlaysCount) {
      for (highlighter in highlighters) {
        if (!highlighter.isBackendInlay()) continue
        removeInlay(highlighter)
      }
    }
  }

  override fun afterUpdated(highlighter: RangeHighlighterEx) {
    val inlayInfo = highlighter.getInlayInfo() ?: return

    val inlay = inlayInfo.inlays.firstOrNull { it.editor == editor }
    if (inlay == null) {
      // A highlighter with inlay info but no inlay in this editor is treated as an add.
      addInlay(highlighter)
      return
    }

    val inlayUpdateRequest = highlighter.getInlayUpdateRequest()
    if (inlayUpdateRequest != null) {
      try {
        // For example, a request made against version V that arrives after another edit has made
        // the document version W is logged and not applied.
        if (currentDocumentVersion() == inlayUpdateRequest.documentVersion) moveInlay(inlay, inlayInfo, inlayUpdateRequest.start)
        else LOG.error("Trying to mode inlay '${(inlayInfo.text.toSimpleText())}' at ${inlay.offset} to an outdated offset")
      }
      finally {
        // The request is cleared even when the move fails or is rejected, so each request is
        // applied or dropped exactly once.
        highlighter.setInlayUpdateRequest(null)
      }
      return
    }

    // Only update the inlay when its text has changed
    val renderer = inlay.renderer as HintRenderer
    // Any update without a move request falls through here, and the inlay is repainted only when
    // its plain text has actually changed.
    val newText = inlayInfo.text.toSimpleText()
    if (renderer.text != newText) {
      renderer.text = newText
      inlay.update()
    }
  }

  /**
   * The inlay is disposed and a new one is created at the new offset, so the new inlay also takes
   * its text and renderer data from the current InlayInfo.
   */
  fun moveInlay(inlay: Inlay<*>, inlayInfo: InlayInfo, newOffset: Int) {
    inlayInfo.inlays.remove(inlay)
    Disposer.dispose(inlay)
    val newInlay = createInlay(inlayInfo, newOffset)
    inlayInfo.inlays.add(newInlay)
  }

  private fun currentDocumentVersion(): AbstractDocumentVersion {
    val document = editor.document
    val project = editor.project!!
    // Requires a document synchronizer for this document and project, and the !! throws if there
    // is none.
    val synchronizer = document.getFirstDocumentSynchronizer(project)!!
    return synchronizer.version
  }

  private fun bulkInlayOperation(count: Int, action: () -> Unit) {
    if (count == 0) return
    // Batch mode is used only above the limit, so 150 inlays go through batch mode while exactly
    // 100 do not.
    editor.inlayModel.execute(count > INLAY_BULK_UPDATE_LIMIT, action)
  }

  companion object {
    // Above this number of inlays, changes are executed as a bulk operation
    private const val INLAY_BULK_UPDATE_LIMIT = 100
    private val LOG: Logger = Logger.getInstance(FrontendInlayModelAdapter::class.java)
  }
}
