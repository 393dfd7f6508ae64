/*
 * Builds a default-highlighter handler for each document by gathering its collaborators: the
 * application-wide registration host and colour manager, plus a tooltip provider created for the
 * given lifetime and markup model. The document's presentable file name labels the tooltip
 * provider, with a fixed placeholder for documents that have no backing file.
 */
package com.jetbrains.rdclient.daemon.highlighters.defaultHighlighters

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.daemon.HighlighterRegistrationHost
import com.jetbrains.rdclient.daemon.IProtocolHighlighterModelHandler
import com.jetbrains.rdclient.daemon.IProtocolHighlighterModelSupport
import com.jetbrains.rdclient.daemon.highlighters.tooltips.FrontendTooltipProvider
import com.jetbrains.rdclient.daemon.highlighters.tooltips.highlighterTooltipProviderModel
import com.jetbrains.rider.model.RdMarkupModel

internal class FrontendDefaultHighlighterModelSupport : IProtocolHighlighterModelSupport {
  override fun createHandler(lifetime: Lifetime, markupModel: RdMarkupModel, document: Document): IProtocolHighlighterModelHandler {
    // A document without a backing virtual file, such as an in-memory one, gets the name
    // `IN_MEMORY_DOCUMENT`.
    val fileName = FileDocumentManager.getInstance().getFile(document)?.presentableName ?: "IN_MEMORY_DOCUMENT"
    val registrationHost = HighlighterRegistrationHost.getInstance()
    val editorColorsManager = EditorColorsManager.getInstance()
    // A new provider is created per handler and tied to the passed lifetime and to this markup
    // model's tooltip provider model.
    val tooltipProvider = FrontendTooltipProvider.create(lifetime, markupModel, fileName, markupModel.highlighterTooltipProviderModel)
    return FrontendDefaultHighlighterModelHandler(document, registrationHost, editorColorsManager, tooltipProvider)
  }
}
