/*
 * Declares an extension point that plugins implement to request a thread dump from the backend.
 */
package com.jetbrains.rdclient.diagnostics

import com.intellij.openapi.extensions.ExtensionPointName

interface BackendThreadDumper {
  fun requestBackendThreadDump()

  companion object {
    val EP_NAME: ExtensionPointName<BackendThreadDumper> = ExtensionPointName.create("com.intellij.rdclient.backendThreadDumper")
  }
}
