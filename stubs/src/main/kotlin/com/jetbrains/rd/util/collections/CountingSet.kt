// Stand-in for the reactive framework's counting set: counts per key, a key at 0 is dropped.
package com.jetbrains.rd.util.collections

class CountingSet<T> {
  private val counts = HashMap<T, Int>()

  operator fun get(key: T): Int = counts[key] ?: 0

  fun add(key: T, delta: Int): Int {
    val value = get(key) + delta
    if (value == 0) counts.remove(key) else counts[key] = value
    return value
  }
}
