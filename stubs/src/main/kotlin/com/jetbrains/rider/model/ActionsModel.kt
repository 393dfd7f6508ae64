// Stand-in for a protocol root model: a plain class shaped by its callers; one instance per protocol.
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.RdCall
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rd.util.reactive.Property

class ActionsModel private constructor(scheduler: IScheduler) {
  /** Asks the backend for an action's presentation. */
  val update = RdCall<ActionUpdateRequest, PresentationModel>(scheduler)
  /** The action the frontend asks the backend to run; null when none. */
  val execute: IProperty<ActionExecuteRequest?> = Property(null)
  /** Copy or cut ran on the frontend; the backend may add its clipboard data. */
  val copyOrCutHandler = com.jetbrains.rd.util.reactive.Signal<ClipboardHandlerRequest>()

  companion object {
    fun create(lifetime: Lifetime, protocol: IProtocol) = protocol.getOrCreateRootModel(ActionsModel::class.java) { ActionsModel(protocol.scheduler) }
  }
}
