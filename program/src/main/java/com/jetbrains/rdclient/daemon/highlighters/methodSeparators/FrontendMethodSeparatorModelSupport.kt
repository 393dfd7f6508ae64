/*
 * Supplies handlers that turn method-separator highlighter models from the protocol into line
 * separators on editor range highlighters. The handler's accept filters models by type. initialize
 * and move rely on that filter, because they cast without checking. initialize sets the separator
 * color from the global scheme and the placement mapped from the model. move rebuilds the model
 * with new offsets.
 */
package com.jetbrains.rdclient.daemon.highlighters.methodSeparators

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.colors.CodeInsightColors
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.editor.markup.SeparatorPlacement
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.daemon.IProtocolHighlighterModelHandler
import com.jetbrains.rdclient.daemon.IProtocolHighlighterModelSupport
import com.jetbrains.rdclient.daemon.util.HighlighterModelAgnosticComparator
import com.jetbrains.rider.model.HighlighterModel
import com.jetbrains.rider.model.MethodSeparatorHighlighterModel
import com.jetbrains.rider.model.MethodSeparatorPlacement
import com.jetbrains.rider.model.RdMarkupModel

class FrontendMethodSeparatorModelSupport : IProtocolHighlighterModelSupport {
    /**
     * The lifetime, markup model and document are ignored; each call returns a new handler bound
     * to the application's color manager.
     */
    override fun createHandler(lifetime: Lifetime, markupModel: RdMarkupModel, document: Document): IProtocolHighlighterModelHandler? {
        return FrontendMethodSeparatorModelHandler(EditorColorsManager.getInstance())
    }

    class FrontendMethodSeparatorModelHandler(private val colorsManager: EditorColorsManager) : IProtocolHighlighterModelHandler {
        override fun accept(model: HighlighterModel): Boolean = model is MethodSeparatorHighlighterModel

        override fun initialize(model: HighlighterModel, highlighter: RangeHighlighter) {
            model as MethodSeparatorHighlighterModel
            highlighter.lineSeparatorColor = colorsManager.globalScheme.getColor(CodeInsightColors.METHOD_SEPARATORS_COLOR)
            highlighter.lineSeparatorPlacement = model.placement.fromModel()
        }

        override fun compare(model: HighlighterModel, highlighter: RangeHighlighter): Boolean =
            HighlighterModelAgnosticComparator.compare(model, highlighter)

        override fun move(startOffset: Int, endOffset: Int, model: HighlighterModel): HighlighterModel {
            model as MethodSeparatorHighlighterModel

            // Copies every field except the offsets, which come from the arguments, and the third
            // constructor argument, which is always false here.
            return MethodSeparatorHighlighterModel(model.placement, model.layer, false, model.documentVersion, model.textToHighlight, model.id, model.attributeId, startOffset, endOffset)
        }
    }
}

/**
 * The when is exhaustive, so adding a placement to the model enum stops compilation until it is
 * mapped here.
 */
private fun MethodSeparatorPlacement.fromModel(): SeparatorPlacement = when (this) {
    MethodSeparatorPlacement.TOP -> SeparatorPlacement.TOP
    MethodSeparatorPlacement.BOTTOM -> SeparatorPlacement.BOTTOM
}
