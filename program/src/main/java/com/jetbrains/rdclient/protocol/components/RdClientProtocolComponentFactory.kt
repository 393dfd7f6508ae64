/*
 * Supplies the ProtocolComponentFactory hook that builds an RdClientProtocolComponent for each
 * protocol host.
 */
package com.jetbrains.rdclient.protocol.components

import com.jetbrains.rdclient.protocol.IProtocolHost
import com.jetbrains.rdclient.protocol.ProtocolComponentFactory

class RdClientProtocolComponentFactory : ProtocolComponentFactory {
    override fun create(protocolHost: IProtocolHost) = RdClientProtocolComponent(protocolHost)
}
