// Stand-in for the protocol framework: an in-process replacement. Nothing is serialized; the
// frontend and the backend stand-in share one Protocol and so the same model objects.
package com.jetbrains.rd.framework

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rd.util.reactive.Property
import java.util.concurrent.ConcurrentHashMap

interface IProtocol {
  val name: String
  val scheduler: IScheduler
  val wire: IWire
  val lifetime: Lifetime

  /** The one instance of a root model on this protocol, made by [create] on first use. */
  fun <T : Any> getOrCreateRootModel(modelClass: Class<T>, create: () -> T): T
}

class Protocol(
  override val name: String,
  serializers: Serializers,
  identity: Identities,
  override val scheduler: IScheduler,
  override val wire: IWire,
  override val lifetime: Lifetime
) : IProtocol {
  private val rootModels = ConcurrentHashMap<Class<*>, Any>()

  @Suppress("UNCHECKED_CAST")
  override fun <T : Any> getOrCreateRootModel(modelClass: Class<T>, create: () -> T): T =
    synchronized(rootModels) { rootModels.getOrPut(modelClass, create) as T }

  override fun toString() = "Protocol($name)"
}

class Serializers

enum class IdKind { Client, Server }

class Identities(val dynamicKind: IdKind)

interface IWire {
  val connected: IPropertyView<Boolean>
}

object SocketWire {
  /** Carries nothing: both ends live in this process; it reports connected at once. */
  class Server(lifetime: Lifetime, scheduler: IScheduler, port: Int?, optId: String? = null) : IWire {
    override val connected: IPropertyView<Boolean> = Property(true)
  }
}
