/*
 * Callback that receives a lifetime and the protocol component once the registration host model
 * exists.
 */
package com.jetbrains.rdclient.daemon

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.protocol.components.RdClientProtocolComponent

interface HighlighterRegistrationHostModelListener {
  fun onRegistrationHostModelCreated(lifetime: Lifetime, protocolComponent: RdClientProtocolComponent)
}
