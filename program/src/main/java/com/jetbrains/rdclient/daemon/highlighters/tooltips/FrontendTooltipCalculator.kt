package com.jetbrains.rdclient.daemon.highlighters.tooltips

import com.jetbrains.rider.model.NotCalculatedTooltipModel
import com.jetbrains.rider.model.TooltipModel
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Should be subclassed by highlighter tooltip calculator to implement [updateData] with the data from [TooltipModel]
 */
abstract class FrontendTooltipCalculator(private val modelId: Long, private val provider: FrontendTooltipProvider) {

  abstract fun updateData(tooltipModel: TooltipModel?)

  private val requested: AtomicBoolean = AtomicBoolean()
  private var tooltipTimestamp: Int = -1

  fun calculateTooltip() {
    val currentTimestamp = provider.currentTimestamp
    if (tooltipTimestamp == currentTimestamp) return
    // Only one request per calculator is in flight. A call made meanwhile returns without
    // updating.
    if (!requested.compareAndSet(false, true)) return

    tooltipTimestamp = currentTimestamp

    updateData(null) // drop the damaged tooltip
    // A request that throws (a synchronous one that fails or times out) is no longer in flight, and
    // the next call requests again.
    try {
      provider.requestTooltip(modelId) {

        try {
          // A reply that arrives after an invalidation, or is not calculated, is discarded. The
          // timestamp reset makes the next call request again.
          if (currentTimestamp != provider.currentTimestamp || it is NotCalculatedTooltipModel) {
            // invalidate tooltip
            tooltipTimestamp = -1
            return@requestTooltip
          }
          updateData(it)
        } finally {
          requested.set(false)
        }
      }
    }
    catch (e: Throwable) {
      tooltipTimestamp = -1
      requested.set(false)
      throw e
    }
  }
}
