@file:JvmName("FrontendTooltipProtocolMarkupExtensionKt")

package com.jetbrains.rdclient.daemon.highlighters.tooltips

import com.jetbrains.rdclient.daemon.IFrontendProtocolMarkupExtension
import com.jetbrains.rider.model.RdMarkupModel
import com.jetbrains.rider.model.TooltipProviderModel

/**
 * Returns the tooltip provider model registered by FrontendTooltipProtocolMarkupExtension under
 * its shared key.
 */
internal val RdMarkupModel.highlighterTooltipProviderModel:TooltipProviderModel
    get() = with(IFrontendProtocolMarkupExtension) {
        getExtension<TooltipProviderModel>(FrontendTooltipProtocolMarkupExtension.TOOLTIP_PROVIDER_MODEL_KEY)
    }
