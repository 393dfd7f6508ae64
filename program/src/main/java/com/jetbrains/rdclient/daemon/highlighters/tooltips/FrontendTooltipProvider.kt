/*
 * Sends highlighter tooltip requests over the protocol and keeps a timestamp that rises whenever
 * the markup model's daemon state changes. Calculators compare that timestamp before and after a
 * request to drop stale answers. The factory returns the test-mode subclass under unit tests and
 * the plain asynchronous provider otherwise.
 */
package com.jetbrains.rdclient.daemon.highlighters.tooltips

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rider.model.NotCalculatedTooltipModel
import com.jetbrains.rider.model.RdMarkupModel
import com.jetbrains.rider.model.TooltipModel
import com.jetbrains.rider.model.TooltipProviderModel

open class FrontendTooltipProvider(
  val lifetime: Lifetime,
  private val debugName: String,
  protected val providerModel: TooltipProviderModel,
  invalidationContext: TooltipInvalidationContext
) {
  /**
   * Starts at 0 and is raised only by the invalidation callback registered in init.
   */
  var currentTimestamp : Int = 0
    private set

  init {
    invalidationContext.invalidated(this.lifetime) {
      currentTimestamp++
    }
  }

  companion object {
    val logger: Logger = Logger.getInstance(FrontendTooltipProvider::class.java)
    fun create(lifetime: Lifetime, markupModel: RdMarkupModel, debugName: String, providerModel: TooltipProviderModel): FrontendTooltipProvider {
      val invalidationContext = TooltipInvalidationContext(markupModel)
      return if (ApplicationManager.getApplication().isUnitTestMode) FrontendInTestTooltipProvider(
        lifetime, debugName, providerModel, invalidationContext
      )
      else FrontendTooltipProvider(lifetime, debugName, providerModel, invalidationContext)
    }
  }

  open fun requestTooltip(id: Long, action: (TooltipModel) -> Unit) {
    if (lifetime.isNotAlive) {
      logger.error("Requesting tooltip for highlighter in already disposed markup. document: $debugName")
      return
    }
    // A failed or cancelled request answers as not calculated, so the calculator asks again later.
    providerModel.getTooltip.start(id).result.advise(Lifetime.Eternal) {
      action((it as? RdTaskResult.Success)?.value ?: NotCalculatedTooltipModel())
    }
  }
}
