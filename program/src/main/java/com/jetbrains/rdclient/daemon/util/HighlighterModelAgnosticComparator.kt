package com.jetbrains.rdclient.daemon.util

import com.intellij.openapi.editor.markup.RangeHighlighter
import com.jetbrains.rider.model.HighlighterModel

/**
 * Whether a highlighter shows what a model describes, whatever the model's kind: same range,
 * attribute id, layer and target area.
 */
object HighlighterModelAgnosticComparator {
  fun compare(model: HighlighterModel, highlighter: RangeHighlighter): Boolean =
    highlighter.isValid &&
    highlighter.startOffset == model.start &&
    highlighter.endOffset == model.end &&
    highlighter.tryGetAttributeId == model.attributeId &&
    highlighter.layer == model.layer &&
    highlighter.targetArea == model.toIdeaTargetArea()
}
