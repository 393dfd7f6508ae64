// Stand-in for the IDE host API's two-argument function.
package com.intellij.util

fun interface PairFunction<A, B, R> {
  fun `fun`(a: A, b: B): R
}
