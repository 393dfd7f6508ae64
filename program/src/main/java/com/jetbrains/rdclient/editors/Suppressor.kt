package com.jetbrains.rdclient.editors

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.fire

/**
 * Suppressed while any suppressing lifetime lives; when the last one ends, the release handlers run.
 */
open class Suppressor {
  private var suppressions = 0
  private val released = Signal<Unit>()

  fun shouldSuppress(): Boolean = suppressions > 0

  fun suppress(lifetime: Lifetime) {
    lifetime.bracket({ suppressions++ }, {
      if (--suppressions == 0) released.fire()
    })
  }

  fun onRelease(lifetime: Lifetime, handler: () -> Unit) {
    released.advise(lifetime) { handler() }
  }
}
