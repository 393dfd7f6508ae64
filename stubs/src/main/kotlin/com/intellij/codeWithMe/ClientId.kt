// Stand-in for the IDE host API's client ids: only the local client exists here.
package com.intellij.codeWithMe

data class ClientId(val value: String) {
  companion object {
    @JvmStatic val localId = ClientId("Host")
  }
}
