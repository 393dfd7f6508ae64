// Stand-in for the reactive framework's viewable collections: a small working replacement.
// Changes fire synchronously to every advised handler; view gives each entry a lifetime that ends
// when the entry is removed or replaced.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.onTermination

enum class AddRemove { Add, Remove }

interface IViewableSet<T : Any> : Set<T>, ISource<IViewableSet.Event<T>> {
  data class Event<T>(val kind: AddRemove, val value: T)

  /** Each change as its kind and value. */
  fun advise(lifetime: Lifetime, handler: (AddRemove, T) -> Unit) = advise(lifetime) { e: Event<T> -> handler(e.kind, e.value) }

  fun view(lifetime: Lifetime, handler: (Lifetime, T) -> Unit) {
    val lifetimes = HashMap<T, LifetimeDefinition>()
    advise(lifetime) { e ->
      if (e.kind == AddRemove.Add) handler(LifetimeDefinition(lifetime).also { lifetimes[e.value] = it }, e.value)
      else lifetimes.remove(e.value)?.terminate()
    }
  }
}

class ViewableSet<T : Any> : MutableSet<T>, IViewableSet<T> {
  private val set = LinkedHashSet<T>()
  private val signal = Signal<IViewableSet.Event<T>>()

  override fun advise(lifetime: Lifetime, handler: (IViewableSet.Event<T>) -> Unit) {
    if (!lifetime.isAlive) return
    signal.advise(lifetime, handler)
    set.toList().forEach { handler(IViewableSet.Event(AddRemove.Add, it)) }
  }

  override fun add(element: T): Boolean {
    if (!set.add(element)) return false
    signal.fire(IViewableSet.Event(AddRemove.Add, element))
    return true
  }

  override fun remove(element: T): Boolean {
    if (!set.remove(element)) return false
    signal.fire(IViewableSet.Event(AddRemove.Remove, element))
    return true
  }

  override fun addAll(elements: Collection<T>) = elements.map { add(it) }.any { it }
  override fun removeAll(elements: Collection<T>) = elements.map { remove(it) }.any { it }
  override fun retainAll(elements: Collection<T>) = removeAll(set.filter { it !in elements })
  override fun clear() { set.toList().forEach { remove(it) } }
  override fun iterator(): MutableIterator<T> {
    val it = set.toList().iterator()
    return object : MutableIterator<T> {
      var last: T? = null
      override fun hasNext() = it.hasNext()
      override fun next() = it.next().also { last = it }
      override fun remove() { remove(last!!) }
    }
  }
  override val size: Int get() = set.size
  override fun contains(element: T) = set.contains(element)
  override fun containsAll(elements: Collection<T>) = set.containsAll(elements)
  override fun isEmpty() = set.isEmpty()
}

interface IViewableMap<K : Any, V : Any> : Map<K, V>, ISource<IViewableMap.Event<K, V>> {
  sealed class Event<K, V>(val key: K) {
    class Add<K, V>(key: K, val newValue: V) : Event<K, V>(key)
    class Update<K, V>(key: K, val oldValue: V, val newValue: V) : Event<K, V>(key)
    class Remove<K, V>(key: K, val oldValue: V) : Event<K, V>(key)
    val newValueOpt: V? get() = when (this) { is Add -> newValue; is Update -> newValue; is Remove -> null }
  }

  fun view(lifetime: Lifetime, handler: (Lifetime, Map.Entry<K, V>) -> Unit) {
    val lifetimes = HashMap<K, LifetimeDefinition>()
    advise(lifetime) { e ->
      lifetimes.remove(e.key)?.terminate()
      val v = e.newValueOpt ?: return@advise
      val def = LifetimeDefinition(lifetime)
      lifetimes[e.key] = def
      handler(def, java.util.AbstractMap.SimpleImmutableEntry(e.key, v))
    }
  }

  fun view(lifetime: Lifetime, handler: (Lifetime, K, V) -> Unit) = view(lifetime) { lt, e: Map.Entry<K, V> -> handler(lt, e.key, e.value) }
}

interface IMutableViewableMap<K : Any, V : Any> : MutableMap<K, V>, IViewableMap<K, V>

open class ViewableMap<K : Any, V : Any> : IMutableViewableMap<K, V> {
  private val map = LinkedHashMap<K, V>()
  private val signal = Signal<IViewableMap.Event<K, V>>()

  override fun advise(lifetime: Lifetime, handler: (IViewableMap.Event<K, V>) -> Unit) {
    if (!lifetime.isAlive) return
    signal.advise(lifetime, handler)
    // A handler that throws here stops the replay of the remaining entries, while rd's ViewableMap
    // catches and logs each handler's exception and goes on.
    map.entries.toList().forEach { handler(IViewableMap.Event.Add(it.key, it.value)) }
  }

  override fun put(key: K, value: V): V? {
    val old = map.put(key, value)
    when {
      old == null -> signal.fire(IViewableMap.Event.Add(key, value))
      old != value -> signal.fire(IViewableMap.Event.Update(key, old, value))
    }
    return old
  }

  override fun remove(key: K): V? {
    val old = map.remove(key) ?: return null
    signal.fire(IViewableMap.Event.Remove(key, old))
    return old
  }

  override fun putAll(from: Map<out K, V>) = from.forEach { (k, v) -> put(k, v) }
  override fun clear() = map.keys.toList().forEach { remove(it) }
  override val entries: MutableSet<MutableMap.MutableEntry<K, V>> get() = map.entries
  override val keys: MutableSet<K> get() = map.keys
  override val values: MutableCollection<V> get() = map.values
  override val size: Int get() = map.size
  override fun containsKey(key: K) = map.containsKey(key)
  override fun containsValue(value: V) = map.containsValue(value)
  override fun get(key: K) = map[key]
  override fun isEmpty() = map.isEmpty()
}
