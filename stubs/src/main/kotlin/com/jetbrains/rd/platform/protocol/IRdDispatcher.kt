// Stand-in for the platform layer's dispatcher contract, members the project calls.
package com.jetbrains.rd.platform.protocol

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.reactive.IScheduler

interface IRdDispatcher : IScheduler {
  val backgroundScheduler: IScheduler
  fun pumpProtocolQueue(condition: () -> Boolean)
  fun allowBackgroundThreadAndSuppressPumping(lifetime: Lifetime)
}

val IScheduler.asRdDispatcher: IRdDispatcher get() = this as IRdDispatcher

fun IRdDispatcher.pumpProtocolQueue(lifetime: Lifetime) = pumpProtocolQueue { lifetime.isAlive }
