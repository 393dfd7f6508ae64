/*
 * Turns protocol line-marker models into gutter renderers on RangeHighlighter objects, and
 * rebuilds those models when their range moves. accept limits the handler to
 * LineMarkerHighlighterModel, which initialize and move then cast to. initialize gets a renderer
 * from createRenderer and, for active markers, wraps it in a DelegatingFrontendLineMarkerRenderer
 * that carries this handler's action model and tooltip provider. Matching a model against an
 * existing highlighter is left to HighlighterModelAgnosticComparator.
 */
package com.jetbrains.rdclient.daemon.highlighters.lineMarkers

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.markup.DefaultLineMarkerRenderer
import com.intellij.openapi.editor.markup.LineMarkerRenderer
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.jetbrains.rdclient.daemon.HighlighterRegistrationHost
import com.jetbrains.rdclient.daemon.IProtocolHighlighterModelHandler
import com.jetbrains.rdclient.daemon.highlighters.lineMarkers.renderers.DefaultLineMarkerRendererProvider
import com.jetbrains.rdclient.daemon.highlighters.lineMarkers.renderers.DelegatingFrontendLineMarkerRenderer
import com.jetbrains.rdclient.daemon.highlighters.lineMarkers.renderers.FrontendLineMarkerRendererProvider
import com.jetbrains.rdclient.daemon.highlighters.tooltips.FrontendTooltipProvider
import com.jetbrains.rdclient.daemon.util.HighlighterModelAgnosticComparator
import com.jetbrains.rider.model.HighlighterModel
import com.jetbrains.rider.model.LineMarkerActionModel
import com.jetbrains.rider.model.LineMarkerHighlighterModel

/**
 * Both constructor arguments are nullable and are handed unchanged to every delegating renderer
 * this handler builds.
 */
class FrontendLineMarkerModelHandler(private val actionModel : LineMarkerActionModel?,
                                     private val tooltipProvider : FrontendTooltipProvider?) : IProtocolHighlighterModelHandler {
    override fun accept(model: HighlighterModel): Boolean = model is LineMarkerHighlighterModel

    override fun initialize(model: HighlighterModel, highlighter: RangeHighlighter) {
        // This cast throws ClassCastException for any other model type, so callers must pass only
        // models for which accept returned true.
        val lineMarkerModel = model as LineMarkerHighlighterModel

        // With no renderer resolved, the highlighter's line marker renderer is left untouched.
        val originalRenderer = createRenderer(lineMarkerModel, highlighter) ?: return
        // Only active markers are wrapped, giving them the action model and tooltip provider;
        // inactive ones get the plain renderer.
        if(lineMarkerModel.isActive){
            highlighter.lineMarkerRenderer = DelegatingFrontendLineMarkerRenderer(originalRenderer,
                                                                                  lineMarkerModel.id,
                                                                                  lineMarkerModel.position.fromModel(),
                                                                                  actionModel,
                                                                                  tooltipProvider)
        }
        else{
            highlighter.lineMarkerRenderer = originalRenderer
        }
    }

    private fun createRenderer(model : LineMarkerHighlighterModel, highlighter: RangeHighlighter) : LineMarkerRenderer? {
        val rendererId = model.rendererId
        // A renderer id takes precedence; rendererAttributeId is consulted only when no renderer
        // id is set.
        if(rendererId != null) {
            // If several registered providers share the id, only the first one found is used.
            val matchingProvider = FrontendLineMarkerRendererProvider.EP_NAME.findFirstSafe { it.id == rendererId }
            // Unknown renderer id: fall back to the default provider
            val rendererProvider = if (matchingProvider == null) {
                logger.warn("Renderer provider with ID=$rendererId was not found")
                // The default provider must be registered, otherwise this throws instead of
                // falling back further.
                FrontendLineMarkerRendererProvider.EP_NAME.findFirstSafe { it.id == DefaultLineMarkerRendererProvider.ID }!!
            } else {
                matchingProvider
            }
            // Returning here means that rendererAttributeId, thickness and deepness are not read
            // by this method whenever a renderer id is present.
            return rendererProvider.createRenderer(model, highlighter)
        }

        val rendererAttributeId = model.rendererAttributeId
        if (rendererAttributeId != null) {
            // An unregistered attribute id yields no renderer at all rather than a default colour.
            val textAttributesKey = HighlighterRegistrationHost.getInstance().getTextAttributesKey(rendererAttributeId)
                ?: return null

            // Thickness, deepness and position come straight from the model, with position
            // converted by fromModel, just as for the delegating wrapper.
            return DefaultLineMarkerRenderer(
                textAttributesKey,
                model.thickness,
                model.deepness,
                model.position.fromModel())
        }

        // Reached only when both rendererId and rendererAttributeId are null.
        return null
    }

    /**
     * Uses the comparator shared across model types rather than checking
     * LineMarkerHighlighterModel fields here.
     */
    override fun compare(model: HighlighterModel, highlighter: RangeHighlighter): Boolean =
        HighlighterModelAgnosticComparator.compare(model, highlighter)

    /**
     * Rebuilds the model at the new offsets, copying every field except the argument after layer.
     */
    override fun move(startOffset: Int, endOffset: Int, model: HighlighterModel): HighlighterModel =
        (model as LineMarkerHighlighterModel).run {
            // Arguments are positional, so their order must follow the LineMarkerHighlighterModel
            // constructor. For example, moving a marker to 10..20 keeps its id, renderer data and
            // document version and changes only startOffset and endOffset. The cast above throws
            // for models of any other type.
            LineMarkerHighlighterModel(rendererId,
                                       rendererAttributeId,
                                       thickness,
                                       deepness,
                                       position,
                                       isActive,
                                       layer,
                                       false,
                                       documentVersion,
                                       textToHighlight,
                                       id,
                                       attributeId,
                                       startOffset,
                                       endOffset)
        }

    companion object{
        /**
         * One logger shared by all handler instances, used here only to warn about unknown
         * renderer ids.
         */
        private val logger = Logger.getInstance(FrontendLineMarkerModelHandler::class.java)
    }
}
