/*
 * Exposes backgroundScheduler on any IScheduler by delegating when it is an IRdDispatcher, and
 * otherwise throws IllegalArgumentException naming the class.
 */
package com.jetbrains.rdclient.protocol

import com.jetbrains.rd.platform.protocol.IRdDispatcher
import com.jetbrains.rd.util.reactive.IScheduler

val IScheduler.backgroundScheduler : IScheduler get() {
    if (this is IRdDispatcher) return this.backgroundScheduler
    throw IllegalArgumentException("Only RdDispatcher has background dispatcher: ${this.javaClass.name}")
}
