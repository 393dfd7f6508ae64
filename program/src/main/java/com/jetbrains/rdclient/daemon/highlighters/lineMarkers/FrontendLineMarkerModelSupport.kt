/*
 * Builds the handler for line-marker highlighters of one markup model. It takes the line-marker
 * tooltip and action models that the markup model carries as protocol extensions. The tooltip
 * model is wrapped in a FrontendTooltipProvider tied to the given lifetime, and both models are
 * handed to FrontendLineMarkerModelHandler.
 */
package com.jetbrains.rdclient.daemon.highlighters.lineMarkers

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.daemon.IFrontendProtocolMarkupExtension
import com.jetbrains.rdclient.daemon.IProtocolHighlighterModelHandler
import com.jetbrains.rdclient.daemon.IProtocolHighlighterModelSupport
import com.jetbrains.rdclient.daemon.highlighters.tooltips.FrontendTooltipProvider
import com.jetbrains.rider.model.LineMarkerActionModel
import com.jetbrains.rider.model.RdMarkupModel
import com.jetbrains.rider.model.TooltipProviderModel

class FrontendLineMarkerModelSupport : IProtocolHighlighterModelSupport {
  override fun createHandler(lifetime: Lifetime, markupModel: RdMarkupModel, document: Document): IProtocolHighlighterModelHandler {
    val virtualFile = FileDocumentManager.getInstance().getFile(document)
    // A document with no backing virtual file still gets a label, the fixed IN_MEMORY_DOCUMENT
    // name, which is used only as the provider's debug name.
    val debugName: String = virtualFile?.presentableName ?: "IN_MEMORY_DOCUMENT"
    val tooltipProvider = FrontendTooltipProvider.create(lifetime, markupModel, debugName, markupModel.lineMarkerTooltipProviderModel)
    return FrontendLineMarkerModelHandler(markupModel.lineMarkerActionsModel, tooltipProvider)
  }
}

/**
 * Both properties look up an extension of the markup model by a key from
 * FrontendLineMarkerMarkupExtension.
 */
val RdMarkupModel.lineMarkerTooltipProviderModel: TooltipProviderModel
  get() = with(IFrontendProtocolMarkupExtension) { getExtension<TooltipProviderModel>(FrontendLineMarkerMarkupExtension.LINE_MARKER_TOOLTIPS_KEY) }

val RdMarkupModel.lineMarkerActionsModel: LineMarkerActionModel
  get() = with(IFrontendProtocolMarkupExtension) { getExtension<LineMarkerActionModel>(FrontendLineMarkerMarkupExtension.LINE_MARKER_ACTIONS_KEY) }
