/*
 * Builds a gutter mark handler for one markup model and document. Each call gets the project's
 * icon host and creates a tooltip provider bound to the given lifetime. The provider is labelled
 * with the document's presentable name and backed by the markup model's gutter mark tooltip model.
 * Both go to the handler along with the markup model's gutter mark action model.
 */
package com.jetbrains.rdclient.daemon.highlighters.gutterMarks

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.editor.markup.getGutterMarkAction
import com.jetbrains.rd.ide.editor.markup.getGutterMarkTooltipProviderModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.daemon.IProtocolHighlighterModelHandler
import com.jetbrains.rdclient.daemon.IProtocolHighlighterModelSupport
import com.jetbrains.rdclient.daemon.highlighters.tooltips.FrontendTooltipProvider
import com.jetbrains.rdclient.daemon.util.presentableName
import com.jetbrains.rdclient.icons.FrontendIconHost
import com.jetbrains.rider.model.RdMarkupModel

class FrontendGutterMarkModelSupport(private val project: Project) : IProtocolHighlighterModelSupport {
    override fun createHandler(lifetime: Lifetime, markupModel: RdMarkupModel, document: Document): IProtocolHighlighterModelHandler {
        val iconHost = FrontendIconHost.getInstance(project)
        val tooltipProvider = FrontendTooltipProvider.create(lifetime, markupModel, document.presentableName(), getGutterMarkTooltipProviderModel(markupModel))
        return FrontendGutterMarkModelHandler(getGutterMarkAction(markupModel), tooltipProvider,iconHost)
    }
}
