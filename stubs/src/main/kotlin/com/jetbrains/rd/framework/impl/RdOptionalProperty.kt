// Stand-in for the protocol framework's optional property: unset until its first value; advise
// fires only set values.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.Signal

class RdOptionalProperty<T : Any> : IOptProperty<T> {
  private val signal = Signal<T>()
  @Volatile override var valueOrNull: T? = null
    private set
  /** This end follows the other end's value (kept for the callers that mark it). */
  fun slave(): RdOptionalProperty<T> = this

  override fun set(newValue: T) {
    if (valueOrNull == newValue) return
    valueOrNull = newValue
    signal.fire(newValue)
  }

  override val change get() = signal

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    signal.advise(lifetime, handler)
    valueOrNull?.let(handler)
  }
}
