// Stand-in for the reactive framework's viewable list and plain optional property: a small working
// replacement written from the project's callers.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.isAlive

interface IViewableList<T : Any> : List<T>, ISource<IViewableList.Event<T>> {
  class Event<T>(val index: Int, val newValueOpt: T?)

  fun view(lifetime: Lifetime, handler: (Lifetime, Pair<Int, T>) -> Unit)
}

interface IMutableViewableList<T : Any> : MutableList<T>, IViewableList<T>

/**
 * Advise reports the elements already there, then each addition; view gives each entry (index, value)
 * a lifetime that ends when the entry is removed.
 */
class ViewableList<T : Any>(private val list: MutableList<T> = java.util.concurrent.CopyOnWriteArrayList()) : IMutableViewableList<T>, MutableList<T> by list {
  private val signal = Signal<IViewableList.Event<T>>()
  private val removed = Signal<T>()

  override fun add(element: T): Boolean {
    list.add(element)
    signal.fire(IViewableList.Event(list.size - 1, element))
    return true
  }

  override fun remove(element: T): Boolean = list.remove(element).also { if (it) removed.fire(element) }

  override fun advise(lifetime: Lifetime, handler: (IViewableList.Event<T>) -> Unit) {
    list.forEachIndexed { i, e -> handler(IViewableList.Event(i, e)) }
    signal.advise(lifetime, handler)
  }

  override fun view(lifetime: Lifetime, handler: (Lifetime, Pair<Int, T>) -> Unit) {
    if (!lifetime.isAlive) return
    val entries = ArrayList<Pair<T, LifetimeDefinition>>()
    removed.advise(lifetime) { v -> entries.firstOrNull { it.first === v }?.let { entries.remove(it); it.second.terminate() } }
    advise(lifetime) { event -> event.newValueOpt?.let { v -> handler(LifetimeDefinition(lifetime).also { entries += v to it }, event.index to v) } }
  }
}

/** An optional property of the frontend's own: unset until its first value. */
open class OptProperty<T : Any> : IOptProperty<T> {
  private val signal = Signal<T>()
  @Volatile override var valueOrNull: T? = null
    protected set

  override val change: ISource<T> get() = signal

  override fun set(newValue: T) {
    if (valueOrNull == newValue) return
    valueOrNull = newValue
    signal.fire(newValue)
  }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    signal.advise(lifetime, handler)
    valueOrNull?.let(handler)
  }
}

val <T : Any> IOptPropertyView<T>.valueOrThrow: T get() = valueOrNull ?: throw IllegalStateException("No value")
