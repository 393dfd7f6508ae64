// Stand-in for the IDE host API's consumer callback.
package com.intellij.util

fun interface Consumer<T> {
  fun consume(t: T)
}
