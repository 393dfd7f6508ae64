// Stand-in for the IDE host API's listener list: the multicaster calls every listener, in the
// order they were added.
package com.intellij.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.lang.reflect.Proxy
import java.util.EventListener
import java.util.concurrent.CopyOnWriteArrayList

class EventDispatcher<T : EventListener> private constructor(listenerClass: Class<T>) {
  private val listeners = CopyOnWriteArrayList<T>()

  /**
   * Here a throwing listener stops later ones, surfacing wrapped by the proxy; the host's
   * dispatcher still calls the rest.
   */
  @Suppress("UNCHECKED_CAST")
  val multicaster: T = Proxy.newProxyInstance(listenerClass.classLoader, arrayOf(listenerClass)) { proxy, method, args ->
    when (method.name) {
      "equals" -> proxy === args?.get(0)
      "hashCode" -> System.identityHashCode(proxy)
      "toString" -> "Multicaster(${listenerClass.name})"
      else -> { for (l in listeners) method.invoke(l, *(args ?: emptyArray())); null }
    }
  } as T

  fun addListener(listener: T) { listeners.add(listener) }

  fun addListener(listener: T, parentDisposable: Disposable) {
    listeners.add(listener)
    Disposer.register(parentDisposable, object : Disposable { override fun dispose() { listeners.remove(listener) } })
  }

  companion object {
    @JvmStatic fun <T : EventListener> create(listenerClass: Class<T>) = EventDispatcher(listenerClass)
  }
}
