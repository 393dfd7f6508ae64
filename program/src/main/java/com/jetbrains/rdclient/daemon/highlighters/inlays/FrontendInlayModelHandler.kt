/*
 * Turns backend inlay highlighter models into data stored on range highlighters for
 * FrontendInlayModelAdapter to render. It only accepts InlayHighlighterModel, so the casts in its
 * other methods depend on accept having been checked first. When a highlighter is reinitialized,
 * its existing inlay list is carried into the new InlayInfo, and a move is recorded as an update
 * request instead of being applied directly.
 */
package com.jetbrains.rdclient.daemon.highlighters.inlays

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Inlay
import com.intellij.openapi.editor.impl.RangeMarkerImpl
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.util.SmartList
import com.jetbrains.rdclient.daemon.IProtocolHighlighterModelHandler
import com.jetbrains.rdclient.daemon.util.HighlighterModelAgnosticComparator
import com.jetbrains.rdclient.ui.toSimpleText
import com.jetbrains.rider.model.HighlighterModel
import com.jetbrains.rider.model.InlayHighlighterModel

class FrontendInlayModelHandler : IProtocolHighlighterModelHandler {
  override fun accept(model: HighlighterModel): Boolean {
    return model is InlayHighlighterModel
  }

  override fun initialize(model: HighlighterModel, highlighter: RangeHighlighter) {
    model as InlayHighlighterModel
    // Let the highlighter stick to the preceding text when the inlay relates to it
    (highlighter as RangeMarkerImpl).stickingToRight = model.relatesToPrecedingText

    val inlayInfo = highlighter.getInlayInfo()
    // Reusing the existing list keeps inlays already created in editors attached to the new
    // InlayInfo. When there is no info yet, a new empty list is used.
    val inlays = inlayInfo?.inlays ?: SmartList<Inlay<*>>()
    // For example, with an inlay at offset 10 and a model start of 12, that inlay is picked and a
    // move to 12 is requested.
    val inlay = inlays.firstOrNull { it.offset != model.start }
    if (inlay != null && model.relatesToPrecedingText) {
      highlighter.setInlayUpdateRequest(model)
      logger.debug("Request inlay update '${model.text.toSimpleText()}' from ${inlay.offset} to ${model.start}")
    }

    highlighter.setInlayInfo(InlayInfo(model, inlays))
  }

  override fun compare(model: HighlighterModel, highlighter: RangeHighlighter): Boolean {
    if (!HighlighterModelAgnosticComparator.compare(model, highlighter)) return false
    model as InlayHighlighterModel
    // Two highlighters that match on the shared fields still count as different when their inlay
    // text differs.
    return model.text == highlighter.getInlayInfo()?.text
  }

  override fun move(startOffset: Int, endOffset: Int, model: HighlighterModel): HighlighterModel? {
    return (model as InlayHighlighterModel).move(startOffset, endOffset)
  }

  companion object {
    private val logger = Logger.getInstance(FrontendInlayModelHandler::class.java)
  }
}
