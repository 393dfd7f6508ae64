// Stand-in for the reactive framework's small helpers: a working replacement.
package com.jetbrains.rd.util

import com.jetbrains.rd.util.lifetime.Lifetime

/** Adds [value] for the lifetime; it must not be there yet. */
fun <T : Any> MutableCollection<T>.addUnique(lifetime: Lifetime, value: T) {
  lifetime.bracket({ require(add(value)) { "Value already exists: $value" } }, { remove(value) })
}

fun <T> threadLocalWithInitial(initial: () -> T): ThreadLocal<T> = ThreadLocal.withInitial(initial)
