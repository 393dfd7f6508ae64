/*
 * Turns backend GutterMarkHighlighterModel messages into gutter icons on editor highlighters.
 * accept picks the models this handler owns. initialize, compare and move cast to
 * GutterMarkHighlighterModel, so they may only get models that accept returned true for.
 * initialize sets the text attributes key when one is registered for the model's attribute id. It
 * then converts the icon, packs the fields into a GutterMarkInfo and attaches a
 * FrontendGutterIconRenderer that shares this handler's action model and tooltip provider.
 */
package com.jetbrains.rdclient.daemon.highlighters.gutterMarks

import com.intellij.openapi.editor.markup.MarkupEditorFilterFactory
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.jetbrains.rdclient.daemon.HighlighterRegistrationHost
import com.jetbrains.rdclient.daemon.IProtocolHighlighterModelHandler
import com.jetbrains.rdclient.daemon.highlighters.tooltips.FrontendTooltipProvider
import com.jetbrains.rdclient.daemon.util.HighlighterModelAgnosticComparator
import com.jetbrains.rdclient.icons.FrontendIconHost
import com.jetbrains.rider.model.GutterMarkActionModel
import com.jetbrains.rider.model.GutterMarkHighlighterModel
import com.jetbrains.rider.model.HighlighterModel

class FrontendGutterMarkModelHandler(private val gutterMarkActionModel: GutterMarkActionModel, private val tooltipProvider: FrontendTooltipProvider, val iconHost: FrontendIconHost) : IProtocolHighlighterModelHandler {
    override fun accept(model: HighlighterModel): Boolean {
        return model is GutterMarkHighlighterModel
    }

    override fun initialize(model: HighlighterModel, highlighter: RangeHighlighter) {
        model as GutterMarkHighlighterModel
        val textAttributeKey = HighlighterRegistrationHost.getInstance().getTextAttributesKey(model.attributeId)
        if (textAttributeKey != null) {
            highlighter.textAttributesKey = textAttributeKey
        }

        val icon = iconHost.toIdeaIcon(model.icon)
        val info = GutterMarkInfo(model.id, icon, getWeight(model), model.isNavigatable, model.tooltip,model.popupActions)
        highlighter.gutterIconRenderer = FrontendGutterIconRenderer(highlighter, info, gutterMarkActionModel,tooltipProvider)
        // Hides the mark in diff editors.
        highlighter.setEditorFilter(MarkupEditorFilterFactory.createIsNotDiffFilter())
    }

    /**
     * Pairs the weight mapped from the model's kind with the model's priority.
     */
    private fun getWeight(gutterMarkHighlighterModel: GutterMarkHighlighterModel): GutterMarkWeight {
        // Frontend weight
        return GutterMarkWeight(getWeightBy(gutterMarkHighlighterModel.kind), gutterMarkHighlighterModel.priority)
    }

    override fun compare(model: HighlighterModel, highlighter: RangeHighlighter): Boolean {
        model as GutterMarkHighlighterModel
        return HighlighterModelAgnosticComparator.compare(model, highlighter)
    }

    override fun move(startOffset: Int, endOffset: Int, model: HighlighterModel): HighlighterModel {
        model as GutterMarkHighlighterModel
        // Makes a copy with every field unchanged except the start and end offsets, which take the
        // new values.
        return GutterMarkHighlighterModel(model.icon, model.priority,
                                          model.kind, model.tooltip, model.isNavigatable,model.popupActions, model.layer,
                                          model.isExactRange, model.documentVersion, model.textToHighlight, model.id, model.attributeId,
                                          startOffset, endOffset)
    }
}
