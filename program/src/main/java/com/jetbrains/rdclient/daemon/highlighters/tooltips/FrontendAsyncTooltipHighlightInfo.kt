/*
 * Highlight info whose tooltip and description are filled in later from a tooltip model, fetched
 * by model id through a tooltip provider. calculateTooltip delegates to a calculator. When data
 * arrives, updateData turns it into an HTML tooltip and a plain-text description.
 */
package com.jetbrains.rdclient.daemon.highlighters.tooltips

import com.intellij.codeInsight.daemon.impl.HighlightInfoType
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.util.TextRange
import com.jetbrains.rdclient.daemon.util.escapeNewLines
import com.jetbrains.rdclient.daemon.util.escapeString
import com.jetbrains.rdclient.daemon.util.wrapInHtml
import com.jetbrains.rider.model.HtmlStringTooltipModel
import com.jetbrains.rider.model.StringTooltipModel
import com.jetbrains.rider.model.TooltipModel

class FrontendAsyncTooltipHighlightInfo(forcedTextAttributes: TextAttributes?,
                                  infoType: HighlightInfoType,
                                  range: TextRange,
                                  isAfterEOL: Boolean,
                                  needsUpdate: Boolean?,
                                  val modelId: Long,
                                  val tooltipProvider: FrontendTooltipProvider
) : FrontendLazyTooltipHighlightInfo(forcedTextAttributes, infoType, range, isAfterEOL, needsUpdate) {

    companion object {
        /**
         * Marker in plain tooltip text where a horizontal rule belongs. It becomes an hr tag in
         * the tooltip and a newline in the description; for example "a" + marker + "b" gives the
         * description "a\nb".
         */
        val RIDER_TOOLTIP_SEPARATOR = "_RIDER_HORIZONTAL_LINE_TOOLTIP_SEPARATOR_"
        private const val HR_TAG = "<hr size=1 noshade>"
    }

    private val tooltipCalculator = object : FrontendTooltipCalculator(modelId, tooltipProvider) {
        override fun updateData(tooltipModel: TooltipModel?) {
            // HTML models are passed through unchanged; other model types and null leave the
            // current tooltip and description as they are.
            when (tooltipModel) {
                is StringTooltipModel -> {
                    this@FrontendAsyncTooltipHighlightInfo.setToolTip(tooltipModel.text?.let { it.toIdeaTooltip() })
                    this@FrontendAsyncTooltipHighlightInfo.setDescription(tooltipModel.text?.replace(RIDER_TOOLTIP_SEPARATOR, "\n"))
                }
                is HtmlStringTooltipModel -> {
                    this@FrontendAsyncTooltipHighlightInfo.setToolTip(tooltipModel.htmlText)
                    this@FrontendAsyncTooltipHighlightInfo.setDescription(tooltipModel.description)
                }
            }
        }
    }

    override fun calculateTooltip() {
        tooltipCalculator.calculateTooltip()
    }

    private fun String.toIdeaTooltip(): String{
        // Escaping runs before the marker is replaced, so the inserted hr tag is not itself
        // escaped.
        return escapeString().escapeNewLines().replace(RIDER_TOOLTIP_SEPARATOR, HR_TAG).wrapInHtml()
    }
}
