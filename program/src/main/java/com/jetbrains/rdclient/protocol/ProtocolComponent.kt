package com.jetbrains.rdclient.protocol

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.util.lifetime.Lifetime

/**
 * Lives on one protocol host: its lifetime and protocol are the host's.
 */
abstract class ProtocolComponent(val protocolHost: IProtocolHost) {
  val lifetime: Lifetime get() = protocolHost.lifetime
  val protocol: IProtocol get() = protocolHost.protocol
}
