/*
 * Registers one tooltip provider model per document as a markup model extension, named by the
 * shared key's string form. An extension property on the markup model reads that model back
 * through the same key.
 */
package com.jetbrains.rdclient.daemon.highlighters.tooltips

import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.Key
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.daemon.IFrontendProtocolMarkupExtension
import com.jetbrains.rider.model.MarkupModelExtension
import com.jetbrains.rider.model.RdMarkupModel
import com.jetbrains.rider.model.TooltipProviderModel

class FrontendTooltipProtocolMarkupExtension : IFrontendProtocolMarkupExtension {
    override fun createExtensions(lifetime: Lifetime, document: Document): List<MarkupModelExtension> = listOf(
        TooltipProviderModel(TOOLTIP_PROVIDER_MODEL_KEY.toString())
    )

    companion object {
        val TOOLTIP_PROVIDER_MODEL_KEY: Key<TooltipProviderModel> = Key<TooltipProviderModel>("TOOLTIP_PROVIDER_MODEL_KEY")
    }
}

/**
 * Looks the model up by the same key whose string form named it in createExtensions.
 */
internal val RdMarkupModel.highlighterTooltipProviderModel:TooltipProviderModel
    get() = with(IFrontendProtocolMarkupExtension) {
        getExtension<TooltipProviderModel>(FrontendTooltipProtocolMarkupExtension.TOOLTIP_PROVIDER_MODEL_KEY)
    }
