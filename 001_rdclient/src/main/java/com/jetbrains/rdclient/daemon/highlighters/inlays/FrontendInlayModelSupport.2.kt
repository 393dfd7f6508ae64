package com.jetbrains.rdclient.daemon.highlighters.inlays

import com.intellij.openapi.editor.markup.RangeHighlighter
import com.jetbrains.rdclient.util.idea.userData
import com.jetbrains.rider.model.InlayHighlighterModel

var RangeHighlighter.inlayInfo: InlayInfo? by userData()

var RangeHighlighter.inlayUpdateRequest: InlayHighlighterModel? by userData()

/**
 * Copies the model with only the start and end offsets replaced; every other field, including
 * isExactRange, is carried over.
 */
fun InlayHighlighterModel.move(startOffset: Int, endOffset: Int): InlayHighlighterModel {
    return InlayHighlighterModel(text, relatesToPrecedingText, layer, isExactRange, documentVersion, textToHighlight, id, attributeId, startOffset, endOffset)
}
