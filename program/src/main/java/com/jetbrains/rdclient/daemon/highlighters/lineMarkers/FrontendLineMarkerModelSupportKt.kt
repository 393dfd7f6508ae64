@file:JvmName("FrontendLineMarkerModelSupportKt")

package com.jetbrains.rdclient.daemon.highlighters.lineMarkers

import com.jetbrains.rdclient.daemon.IFrontendProtocolMarkupExtension
import com.jetbrains.rider.model.LineMarkerActionModel
import com.jetbrains.rider.model.RdMarkupModel
import com.jetbrains.rider.model.TooltipProviderModel

/**
 * Fetches the tooltip model that the line-marker markup extension registers under its tooltip key.
 */
val RdMarkupModel.lineMarkerTooltipProviderModel: TooltipProviderModel
  get() = with(IFrontendProtocolMarkupExtension) { getExtension<TooltipProviderModel>(FrontendLineMarkerMarkupExtension.LINE_MARKER_TOOLTIPS_KEY) }

/**
 * Same lookup for the click-action model, under the actions key.
 */
val RdMarkupModel.lineMarkerActionsModel: LineMarkerActionModel
  get() = with(IFrontendProtocolMarkupExtension) { getExtension<LineMarkerActionModel>(FrontendLineMarkerMarkupExtension.LINE_MARKER_ACTIONS_KEY) }
