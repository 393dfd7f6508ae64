package com.jetbrains.rdclient.protocol

import com.intellij.openapi.extensions.ExtensionPointName

/**
 * Each registered factory makes one component per protocol host; null makes none.
 */
interface ProtocolComponentFactory {
  fun create(protocolHost: IProtocolHost): ProtocolComponent?

  companion object {
    val EP_NAME = ExtensionPointName.create<ProtocolComponentFactory>("com.intellij.rdclient.protocolComponentFactory")
  }
}
