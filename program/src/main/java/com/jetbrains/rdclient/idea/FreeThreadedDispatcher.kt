/*
 * Protocol dispatcher whose thread check does nothing, so calls on it are accepted from any
 * thread.
 */
package com.jetbrains.rdclient.idea

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.protocol.RdDispatcher

class FreeThreadedDispatcher(lifetime: Lifetime) : RdDispatcher(lifetime) {
  override fun assertThread(debugInfo: Any?) {
    // do nothing
  }
}
