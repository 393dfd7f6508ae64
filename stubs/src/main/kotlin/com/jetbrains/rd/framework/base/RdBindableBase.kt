// Stand-in for the protocol framework's bindable base: a model bound to a protocol while it lives.
package com.jetbrains.rd.framework.base

import com.jetbrains.rd.framework.IProtocol

open class RdBindableBase {
  @Volatile var isBound: Boolean = true
  lateinit var protocol: IProtocol
  /** The extension that owns this model; models here are owned by none. */
  val containingExt: RdExtBase? get() = null
}

open class RdExtBase : RdBindableBase() {
  /** Runs the queued work of this extension's protocol (nothing is queued per extension here). */
  fun pumpScheduler() {}
}
