// Stand-in for the IDE host API's promise: a result handed to handlers once it is there.
package org.jetbrains.concurrency

class Promise<T>(private val value: T) {
  fun onProcessed(handler: (T) -> Unit): Promise<T> = also { handler(value) }
}

fun <T> resolvedPromise(value: T) = Promise(value)
