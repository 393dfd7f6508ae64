/*
 * Builds an rd Protocol with client-kind identities and new serializers, from a dispatcher and a
 * wire that caller factories make on one lifetime; the default wire is a SocketWire server.
 */
package com.jetbrains.rdclient.protocol

import com.jetbrains.rd.framework.IWire
import com.jetbrains.rd.framework.IdKind
import com.jetbrains.rd.framework.Identities
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.framework.Serializers
import com.jetbrains.rd.framework.SocketWire
import com.jetbrains.rd.platform.protocol.IRdDispatcher
import com.jetbrains.rd.util.lifetime.Lifetime

fun createProtocol(
  lifetime: Lifetime,
  name: String,
  dispatcherFactory: (Lifetime) -> IRdDispatcher,
  wireFactory : (Lifetime, IRdDispatcher) -> IWire = { lt, dispatcher -> SocketWire.Server(lt, dispatcher, null, "FrontendToBackend") }
): Protocol {
  // Made first, since both the wire factory and the Protocol take it.
  val dispatcher = dispatcherFactory(lifetime)
  return Protocol(name, Serializers(), Identities(IdKind.Client), dispatcher, wireFactory(lifetime, dispatcher), lifetime)
}
