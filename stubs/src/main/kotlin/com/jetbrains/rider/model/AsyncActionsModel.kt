// Stand-in for a protocol root model: a plain class shaped by its callers; one instance per protocol.
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.RdCall
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rd.util.reactive.Signal

class AsyncActionsModel private constructor(scheduler: IScheduler) {
  val update = RdCall<AsyncActionUpdateRequest, PresentationModel>(scheduler)
  /** Actions, groups and separators the backend registers, in order. */
  val registerActions = Signal<List<ActionRegistrationModel>>()
  /** Backend ids of actions the backend takes back. */
  val unregisterActions = Signal<List<String>>()

  companion object {
    fun create(lifetime: Lifetime, protocol: IProtocol) = protocol.getOrCreateRootModel(AsyncActionsModel::class.java) { AsyncActionsModel(protocol.scheduler) }
  }
}
