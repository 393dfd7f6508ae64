// Stand-in for the reactive framework's lifetimes: a small working replacement written from the
// project's callers. Termination actions run once, in reverse order of registration.
package com.jetbrains.rd.util.lifetime

open class Lifetime internal constructor(private val eternal: Boolean) {
  private val actions = ArrayList<() -> Unit>()
  @Volatile internal var alive = true

  companion object {
    val Eternal: Lifetime = Lifetime(true)
    @get:JvmName("eternalLifetime") val eternal: Lifetime get() = Eternal

    /** Runs [action] with a fresh lifetime that ends when it returns. */
    fun <T> using(action: (Lifetime) -> T): T {
      val def = LifetimeDefinition()
      try { return action(def) } finally { def.terminate() }
    }
  }

  /** Runs [action] at termination; returns false (and runs nothing) when already terminated. */
  fun onTerminationIfAlive(action: () -> Unit): Boolean {
    if (eternal) return true
    synchronized(actions) {
      if (!alive) return false
      actions.add(action)
      return true
    }
  }

  fun <T> bracket(opening: () -> T, terminationAction: () -> Unit): T {
    val result = opening()
    if (!onTerminationIfAlive(terminationAction)) terminationAction()
    return result
  }

  fun createNested(): LifetimeDefinition = LifetimeDefinition(this)

  /** Runs [action] at termination, or at once when already terminated. */
  fun add(action: () -> Unit) { if (!onTerminationIfAlive(action)) action() }

  internal fun terminateAll() {
    if (eternal) return
    val toRun = synchronized(actions) {
      if (!alive) return
      alive = false
      actions.toList().also { actions.clear() }
    }
    for (action in toRun.asReversed()) {
      try { action() } catch (t: Throwable) { t.printStackTrace() }
    }
  }
}

class LifetimeDefinition() : Lifetime(false) {
  constructor(parent: Lifetime) : this() {
    if (!parent.onTerminationIfAlive { terminate() }) terminate()
  }

  val lifetime: Lifetime get() = this
  val isTerminated: Boolean get() = !alive

  fun terminate() = terminateAll()

  /** The flag (terminate even while the lifetime's own code runs) changes nothing here. */
  fun terminate(supportsTerminationUnderExecuting: Boolean) = terminateAll()
}

val Lifetime.isAlive: Boolean get() = alive
val Lifetime.isNotAlive: Boolean get() = !alive

fun Lifetime.assertAlive() = check(alive) { "Lifetime is terminated" }

fun Lifetime.onTermination(action: () -> Unit) {
  if (!onTerminationIfAlive(action)) action()
}

operator fun Lifetime.plusAssign(action: () -> Unit) = onTermination(action)

/** A lifetime that ends when either of the two ends. */
fun Lifetime.intersect(other: Lifetime): LifetimeDefinition =
  LifetimeDefinition(this).also { def -> other.onTermination { def.terminate() } }

/** Each [next] ends the lifetime it gave before. */
class SequentialLifetimes(private val parent: Lifetime) {
  private var current: LifetimeDefinition? = null

  fun next(): LifetimeDefinition {
    terminateCurrent()
    return LifetimeDefinition(parent).also { current = it }
  }

  /** Ends the previous lifetime and runs [action] with the new one. */
  fun defineNext(action: (LifetimeDefinition, Lifetime) -> Unit) {
    val def = next()
    action(def, def)
  }

  fun terminateCurrent() {
    current?.terminate()
    current = null
  }
}
