// Stand-in for the reactive framework's viewable list and plain optional property: a small working
// replacement written from the project's callers.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime

interface IViewableList<T : Any> : List<T>, ISource<IViewableList.Event<T>> {
  class Event<T>(val index: Int, val newValueOpt: T?)
}

interface IMutableViewableList<T : Any> : MutableList<T>, IViewableList<T>

/** Only additions are reported; advise reports the elements already there first. */
class ViewableList<T : Any>(private val list: MutableList<T> = java.util.concurrent.CopyOnWriteArrayList()) : IMutableViewableList<T>, MutableList<T> by list {
  private val signal = Signal<IViewableList.Event<T>>()

  override fun add(element: T): Boolean {
    list.add(element)
    signal.fire(IViewableList.Event(list.size - 1, element))
    return true
  }

  override fun advise(lifetime: Lifetime, handler: (IViewableList.Event<T>) -> Unit) {
    list.forEachIndexed { i, e -> handler(IViewableList.Event(i, e)) }
    signal.advise(lifetime, handler)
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
