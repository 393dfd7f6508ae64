/*
 * Tooltip provider whose synchronous mode is switched by a global flag.
 */
package com.jetbrains.rdclient.daemon.highlighters.tooltips

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.TooltipModel
import com.jetbrains.rider.model.TooltipProviderModel

class FrontendInTestTooltipProvider(lifetime: Lifetime,
                                    debugName: String,
                                    providerModel: TooltipProviderModel,
                                    invalidationContext: TooltipInvalidationContext
) : FrontendSynchronousTooltipProvider(lifetime, debugName, providerModel, invalidationContext) {
    companion object {
        /**
         * Shared by all instances and read on every request, so changing it also affects providers
         * that already exist.
         */
        var SYNCHRONOUS_TOOLTIPS : Boolean = false
    }

    override fun requestTooltip(id: Long, action: (TooltipModel) -> Unit) {
        requestTooltip(SYNCHRONOUS_TOOLTIPS, id, action)
    }
}
