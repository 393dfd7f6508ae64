// Stand-in for the reactive framework's viewable list: add/remove fire to advised handlers; view
// gives each entry (index, value) a lifetime that ends when the entry is removed.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.isAlive

interface IViewableList<V : Any> : List<V> {
  fun view(lifetime: Lifetime, handler: (Lifetime, Pair<Int, V>) -> Unit)
}

interface IMutableViewableList<V : Any> : IViewableList<V> {
  fun add(element: V): Boolean
  fun remove(element: V): Boolean
}

class ViewableList<V : Any> private constructor(private val list: MutableList<V>) : IMutableViewableList<V>, List<V> by list {
  constructor() : this(ArrayList())
  private val added = Signal<Pair<Int, V>>()
  private val removed = Signal<V>()

  override fun view(lifetime: Lifetime, handler: (Lifetime, Pair<Int, V>) -> Unit) {
    if (!lifetime.isAlive) return
    val entries = ArrayList<Pair<V, LifetimeDefinition>>()
    removed.advise(lifetime) { v -> entries.firstOrNull { it.first === v }?.let { entries.remove(it); it.second.terminate() } }
    val onAdd = { (i, v): Pair<Int, V> -> handler(LifetimeDefinition(lifetime).also { entries += v to it }, i to v) }
    added.advise(lifetime, onAdd)
    list.toList().forEachIndexed { i, v -> onAdd(i to v) }
  }

  override fun add(element: V): Boolean = list.add(element).also { added.fire(list.size - 1 to element) }

  override fun remove(element: V): Boolean = list.remove(element).also { if (it) removed.fire(element) }
}
