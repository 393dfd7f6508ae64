// Stand-in for the IDE host API's pair of values.
package com.intellij.openapi.util

open class Pair<A, B>(@JvmField val first: A, @JvmField val second: B) {
  override fun toString() = "<$first,$second>"
}
