/*
 * Supplies the protocol extensions that gutter marks use on a markup model: a
 * GutterMarkActionModel and a TooltipProviderModel. Each is named by the string form of its
 * GutterMarkProtocolExtensions key. Every call returns new instances.
 */
package com.jetbrains.rdclient.daemon.highlighters.gutterMarks

import com.intellij.openapi.editor.Document
import com.jetbrains.rd.ide.editor.markup.GutterMarkProtocolExtensions
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.daemon.IFrontendProtocolMarkupExtension
import com.jetbrains.rider.model.GutterMarkActionModel
import com.jetbrains.rider.model.MarkupModelExtension
import com.jetbrains.rider.model.TooltipProviderModel

class FrontendGutterMarkProtocolMarkupExtension: IFrontendProtocolMarkupExtension {
    override fun createExtensions(lifetime: Lifetime, document: Document): List<MarkupModelExtension> {
        return listOf(
                GutterMarkActionModel(GutterMarkProtocolExtensions.GUTTER_MARK_ACTION_MODEL_KEY.toString()),
                TooltipProviderModel(GutterMarkProtocolExtensions.GUTTER_MARK_TOOLTIPS_KEY.toString()))
    }
}
