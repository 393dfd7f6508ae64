// Stand-in for the IDE host's message bus: a topic's publisher calls the project (or, on the
// application's bus, application) listeners of the plug-in descriptor and the handlers subscribed in code.
package com.intellij.util.messages

import com.intellij.idea.IdeHost
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.util.Disposer
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

/**
 * displayName is not kept in this stub, while the host's Topic returns it from getDisplayName and
 * shows it in toString.
 */
class Topic<L : Any>(displayName: String, val listenerClass: Class<L>) {
  companion object {
    @JvmStatic fun <L : Any> create(displayName: String, listenerClass: Class<L>) = Topic(displayName, listenerClass)
  }
}

class MessageBus(private val owner: ComponentManager) {
  private val subscribers = CopyOnWriteArrayList<Pair<Topic<*>, Any>>()
  private val declared = HashMap<String, List<Any>>()

  fun connect(): MessageBusConnection = MessageBusConnection(this, null)
  fun connect(parentDisposable: Disposable): MessageBusConnection = MessageBusConnection(this, parentDisposable)

  @Suppress("UNCHECKED_CAST")
  fun <L : Any> syncPublisher(topic: Topic<L>): L =
    Proxy.newProxyInstance(topic.listenerClass.classLoader, arrayOf(topic.listenerClass)) { _, method, args ->
      if (method.declaringClass == Any::class.java) return@newProxyInstance method.invoke(this, *(args ?: emptyArray()))
      for (listener in listenersOf(topic)) {
        try {
          method.invoke(listener, *(args ?: emptyArray()))
        }
        catch (e: InvocationTargetException) {
          throw e.targetException
        }
      }
      null
    } as L

  private fun listenersOf(topic: Topic<*>): List<Any> {
    val fromDescriptor = synchronized(declared) {
      declared.getOrPut(topic.listenerClass.name) {
        (if (owner is com.intellij.openapi.project.Project) IdeHost.descriptor.projectListeners else IdeHost.descriptor.applicationListeners).filter { it.topic == topic.listenerClass.name }
          .map { ComponentManager.instantiate(Class.forName(it.className, true, owner.javaClass.classLoader), owner) }
      }
    }
    // Only this bus's own listeners are called in this stub; on the host, a topic published on the
    // application's bus also reaches subscribers on project buses by default.
    return fromDescriptor + subscribers.filter { it.first == topic }.map { it.second }
  }

  internal fun add(entry: Pair<Topic<*>, Any>) = subscribers.add(entry)
  internal fun remove(entry: Pair<Topic<*>, Any>) = subscribers.remove(entry)
}

class MessageBusConnection(private val bus: MessageBus, parentDisposable: Disposable?) : Disposable {
  private val entries = ArrayList<Pair<Topic<*>, Any>>()

  init {
    if (parentDisposable != null) Disposer.register(parentDisposable, this)
  }

  fun <L : Any> subscribe(topic: Topic<L>, handler: L) {
    val entry = topic to handler
    entries.add(entry)
    bus.add(entry)
  }

  override fun dispose() {
    entries.forEach { bus.remove(it) }
  }
}
