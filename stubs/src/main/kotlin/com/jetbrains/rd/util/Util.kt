// Stand-in for the reactive framework's small helpers: a working replacement.
package com.jetbrains.rd.util

import com.jetbrains.rd.util.lifetime.Lifetime

/** Adds [value] for the lifetime; it must not be there yet. */
fun <T : Any> MutableCollection<T>.addUnique(lifetime: Lifetime, value: T) {
  lifetime.bracket({ require(add(value)) { "Value already exists: $value" } }, { remove(value) })
}

/** Puts [value] under [key] for the lifetime; the key must not be there yet. */
fun <K, V : Any> MutableMap<K, V>.addUnique(lifetime: Lifetime, key: K, value: V) {
  lifetime.bracket({ require(put(key, value) == null) { "Key already exists: $key" } }, { remove(key) })
}

fun <T> threadLocalWithInitial(initial: () -> T): ThreadLocal<T> = ThreadLocal.withInitial(initial)
