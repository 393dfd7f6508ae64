// Stand-in for the IDE host API's small utilities: only the members the project calls.
package com.intellij.util

fun interface Processor<T> {
  fun process(t: T): Boolean
}

class SmartList<T>() : ArrayList<T>() {
  constructor(vararg elements: T) : this() { addAll(elements) }
}
