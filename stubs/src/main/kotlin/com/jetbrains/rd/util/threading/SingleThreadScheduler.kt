// Stand-in for the reactive framework's schedulers: a working replacement.
package com.jetbrains.rd.util.threading

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.onTermination
import com.jetbrains.rd.util.reactive.IScheduler
import java.util.concurrent.Executors

/** Runs queued actions in order on one daemon thread, shut down with the lifetime. */
class SingleThreadScheduler(lifetime: Lifetime, name: String) : IScheduler {
  @Volatile private var thread: Thread? = null
  private val executor = Executors.newSingleThreadExecutor { r -> Thread(r, name).also { it.isDaemon = true; thread = it } }

  init {
    lifetime.onTermination { executor.shutdown() }
  }

  override fun queue(action: () -> Unit) { executor.execute(action) }
  override val isActive: Boolean get() = Thread.currentThread() == thread
}

/** Runs each action at once on the calling thread. */
object SynchronousScheduler : IScheduler {
  override fun queue(action: () -> Unit) = action()
  override val isActive: Boolean get() = true
}
