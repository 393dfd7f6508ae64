// Stand-in for the protocol models of highlighter tooltips: plain classes shaped by their callers.
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.RdCall

abstract class TooltipModel

class StringTooltipModel(val text: String?) : TooltipModel()

class HtmlStringTooltipModel(val htmlText: String, val description: String?) : TooltipModel()

/** The backend could not compute the tooltip yet; the frontend asks again later. */
class NotCalculatedTooltipModel : TooltipModel()

class TooltipProviderModel(key: String) : MarkupModelExtension(key) {
  /** The tooltip of the highlighter with the given id. */
  val getTooltip = RdCall<Long, TooltipModel>()
}
