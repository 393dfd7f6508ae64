// Stand-in for the reactive framework's sources, signals, properties and schedulers: a small
// working replacement written from the project's callers.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.onTermination

interface IScheduler {
  fun queue(action: () -> Unit)
  val isActive: Boolean
  fun assertThread(debugInfo: Any? = null) { if (!isActive) throw IllegalStateException("Wrong thread: $debugInfo") }
  fun flush() {}
}

interface ISource<out T> {
  fun advise(lifetime: Lifetime, handler: (T) -> Unit)
}

interface ISignal<T> : ISource<T> {
  fun fire(value: T)
}

fun ISignal<Unit>.fire() = fire(Unit)

/** Handlers are called in the order they were advised; each is dropped when its lifetime ends. */
open class Signal<T> : ISignal<T> {
  private val handlers = java.util.concurrent.CopyOnWriteArrayList<(T) -> Unit>()

  override fun fire(value: T) {
    for (handler in handlers) handler(value)
  }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (!lifetime.isAlive) return
    handlers.add(handler)
    lifetime.onTermination { handlers.remove(handler) }
  }
}

fun <T> ISource<T>.adviseOnce(lifetime: Lifetime, handler: (T) -> Unit) {
  val def = LifetimeDefinition(lifetime)
  advise(def) { if (!def.isTerminated) { def.terminate(); handler(it) } }
}

fun <T : Any> ISource<T?>.adviseNotNull(lifetime: Lifetime, handler: (T) -> Unit) =
  advise(lifetime) { if (it != null) handler(it) }

interface IPropertyBase<out T> : ISource<T> {
  val change: ISource<T>

  /** Gives each value a lifetime that ends when the value changes. */
  fun view(lifetime: Lifetime, handler: (Lifetime, T) -> Unit) {
    val lifetimes = SequentialLifetimes(lifetime)
    advise(lifetime) { handler(lifetimes.next(), it) }
  }
}

interface IPropertyView<out T> : IPropertyBase<T> {
  val value: T
}

interface IProperty<T> : IPropertyView<T> {
  override var value: T
  fun set(newValue: T) { value = newValue }
}

/** advise fires the current value, then every real change. */
open class Property<T>(initial: T) : IProperty<T> {
  private val signal = Signal<T>()
  override val change: ISource<T> get() = signal

  @Volatile
  override var value: T = initial
    set(newValue) {
      if (field == newValue) return
      field = newValue
      signal.fire(newValue)
    }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (!lifetime.isAlive) return
    signal.advise(lifetime, handler)
    handler(value)
  }
}

/** Gives each value a lifetime that ends when the value changes. */
fun <T> IPropertyView<T>.view(lifetime: Lifetime, handler: (Lifetime, T) -> Unit) {
  val lifetimes = SequentialLifetimes(lifetime)
  advise(lifetime) { handler(lifetimes.next(), it) }
}

fun <T : Any> IPropertyView<T?>.viewNotNull(lifetime: Lifetime, handler: (Lifetime, T) -> Unit) =
  view(lifetime) { lt, v -> if (v != null) handler(lt, v) }

val IPropertyView<Boolean?>.hasTrueValue: Boolean get() = value == true

/** Sets [newValue] for the lifetime; when it ends the value goes back, unless it changed since. */
fun <T> IProperty<T>.setValue(lifetime: Lifetime, newValue: T) {
  val old = value
  lifetime.bracket({ value = newValue }, { if (value == newValue) value = old })
}

operator fun <T> IProperty<T>.setValue(thisRef: Any?, property: kotlin.reflect.KProperty<*>, newValue: T) { value = newValue }
operator fun <T> IPropertyView<T>.getValue(thisRef: Any?, property: kotlin.reflect.KProperty<*>): T = value

interface IOptPropertyView<out T : Any> : IPropertyBase<T> {
  val valueOrNull: T?
  override val change: ISource<T>
}

interface IOptProperty<T : Any> : IOptPropertyView<T> {
  fun set(newValue: T)
}

val <T : Any> IOptPropertyView<T>.hasValue: Boolean get() = valueOrNull != null
@get:JvmName("optHasTrueValue") val IOptPropertyView<Boolean>.hasTrueValue: Boolean get() = valueOrNull == true
fun <T : Any> IOptPropertyView<T>.valueOrDefault(default: T): T = valueOrNull ?: default
