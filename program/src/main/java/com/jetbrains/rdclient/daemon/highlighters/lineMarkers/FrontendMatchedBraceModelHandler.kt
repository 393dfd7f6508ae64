/*
 * Handles matched-brace line markers sent over the protocol. It claims only
 * MatchedBraceLineMarkerModel and gives each such highlighter the platform's brace line-marker
 * renderer. When the highlighter moves, it rebuilds the model with the new offsets.
 */
package com.jetbrains.rdclient.daemon.highlighters.lineMarkers

import com.intellij.codeInsight.highlighting.BraceHighlightingHandler
import com.intellij.openapi.editor.markup.MarkupEditorFilterFactory
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.jetbrains.rdclient.daemon.IProtocolHighlighterModelHandler
import com.jetbrains.rdclient.daemon.util.HighlighterModelAgnosticComparator
import com.jetbrains.rider.model.HighlighterModel
import com.jetbrains.rider.model.MatchedBraceLineMarkerModel

class FrontendMatchedBraceModelHandler : IProtocolHighlighterModelHandler {
  override fun accept(model: HighlighterModel): Boolean {
    return model is MatchedBraceLineMarkerModel
  }

  override fun compare(model: HighlighterModel, highlighter: RangeHighlighter): Boolean {
    return HighlighterModelAgnosticComparator.compare(model, highlighter)
  }

  override fun initialize(model: HighlighterModel, highlighter: RangeHighlighter) {
    // Throws ClassCastException for any other model type; accept returns true only for this one.
    model as MatchedBraceLineMarkerModel
    highlighter.lineMarkerRenderer = BraceHighlightingHandler.createLineMarkerRenderer(true)
    // Keeps the marker out of diff editors.
    highlighter.editorFilter = MarkupEditorFilterFactory.createIsNotDiffFilter()
  }

  override fun move(startOffset: Int, endOffset: Int, model: HighlighterModel): HighlighterModel {
    model as MatchedBraceLineMarkerModel
    // Copies every field but the offsets from the old model, except the second argument, which is
    // always false.
    return MatchedBraceLineMarkerModel(model.layer, false, model.documentVersion, model.textToHighlight, model.id, model.attributeId, startOffset, endOffset)
  }
}
