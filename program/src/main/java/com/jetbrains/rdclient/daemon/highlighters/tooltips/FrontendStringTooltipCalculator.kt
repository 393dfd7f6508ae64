/*
 * Tooltip calculator that keeps only plain string tooltip text; each read of tooltip triggers a
 * calculation.
 */
package com.jetbrains.rdclient.daemon.highlighters.tooltips

import com.jetbrains.rider.model.StringTooltipModel
import com.jetbrains.rider.model.TooltipModel

class FrontendStringTooltipCalculator(modelId: Long, provider: FrontendTooltipProvider) : FrontendTooltipCalculator(modelId, provider) {
    private var _tooltip: String? = null
    val tooltip: String?
        get() {
            calculateTooltip()
            return _tooltip
        }

    override fun updateData(tooltipModel: TooltipModel?) {
        // A null model clears the text; HTML and other model types leave the previous text.
        if (tooltipModel == null || tooltipModel is StringTooltipModel) {
            _tooltip = (tooltipModel as? StringTooltipModel)?.text
        }
    }
}
