/*
 * Serializes tooltip requests and blocks the calling thread on the protocol call until the tooltip
 * model arrives, then passes it to the callback while still holding the lock. The overridden
 * requestTooltip always takes this blocking path. The protected overload lets subclasses choose
 * the asynchronous base path per call.
 */
package com.jetbrains.rdclient.daemon.highlighters.tooltips

import com.jetbrains.rd.framework.impl.RpcTimeouts
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.TooltipModel
import com.jetbrains.rider.model.TooltipProviderModel

/**
 * Provider for synchronous requests
 */
open class FrontendSynchronousTooltipProvider(lifetime: Lifetime, debugName: String, providerModel: TooltipProviderModel, invalidationContext: TooltipInvalidationContext) :
  FrontendTooltipProvider(lifetime, debugName, providerModel, invalidationContext) {
  companion object {
    // shared by all instances, so synchronous requests never run concurrently
    private val lock = Any()
  }

  override fun requestTooltip(id: Long, action: (TooltipModel) -> Unit) {
    requestTooltipSynchronously(id, action)
  }


  private fun requestTooltipSynchronously(id: Long, action: (TooltipModel) -> Unit) {
    synchronized(lock) {
      logger.info("Starting synchronous tooltip request...")
      val tooltipModel: TooltipModel = providerModel.getTooltip.sync(id, RpcTimeouts.longRunning)
      // The callback runs inside the lock, so a slow callback also delays every other synchronous
      // request.
      action(tooltipModel)
    }
  }

  /**
   * With sync false, this goes straight to the base class's asynchronous request and never takes
   * the lock.
   */
  protected fun requestTooltip(sync: Boolean, id: Long, action: (TooltipModel) -> Unit) {
    if (sync) {
      requestTooltipSynchronously(id, action)
    }
    else {
      super.requestTooltip(id, action)
    }
  }
}
