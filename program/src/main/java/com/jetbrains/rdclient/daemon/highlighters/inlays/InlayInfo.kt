/*
 * Keeps per-highlighter inlay state. InlayInfo bundles an inlay's id, attribute id, rich text,
 * preceding-text flag and a list of editor Inlay objects. The top-level functions read and write
 * that info, and a pending InlayHighlighterModel update request, on a RangeHighlighter through its
 * inlayInfo and inlayUpdateRequest properties.
 */
package com.jetbrains.rdclient.daemon.highlighters.inlays

import com.intellij.openapi.editor.Inlay
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.util.SmartList
import com.jetbrains.rider.model.InlayHighlighterModel
import com.jetbrains.rider.model.RichTextModel

/**
 * As a data class, equals, hashCode and copy cover all five properties, including the inlays list,
 * so two infos built from the same model but holding different inlays are unequal.
 */
data class InlayInfo(val id: Long,
                     val attributeId : String,
                     val relatesToPrecedingText: Boolean,
                     val text: RichTextModel,
                     val inlays: SmartList<Inlay<*>>) {

    /**
     * Builds the info from a protocol model but keeps only id, attribute, text and preceding-text
     * flag; offsets, layer and document version are dropped.
     */
    constructor(model : InlayHighlighterModel, inlays : SmartList<Inlay<*>>) : this(model.id, model.attributeId, model.relatesToPrecedingText,
                                                                                   model.text, inlays)
}

fun RangeHighlighter.getInlayInfo(): InlayInfo? = inlayInfo

fun RangeHighlighter.setInlayInfo(value: InlayInfo?) {
  inlayInfo = value
}

fun RangeHighlighter.getInlayUpdateRequest(): InlayHighlighterModel? = inlayUpdateRequest

fun RangeHighlighter.setInlayUpdateRequest(value: InlayHighlighterModel?) {
  inlayUpdateRequest = value
}
