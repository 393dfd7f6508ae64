/*
 * A SandboxManager that tracks nothing: both lookups return null and both marking calls throw
 * UnsupportedOperationException.
 */
package com.jetbrains.rdclient.editors.sandboxes

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.jetbrains.rider.model.AbstractSandboxInfo

class StubSandboxManager : SandboxManager {
  override fun markAsSandbox(editor: Editor, info: AbstractSandboxInfo) {
    throw UnsupportedOperationException()
  }

  override fun markAsSandbox(document: Document, info: AbstractSandboxInfo) {
    throw UnsupportedOperationException()
  }

  /**
   * With these nulls, SandboxTextControlBindingPolicy returns UNSURE and never calls
   * markAsSandbox.
   */
  override fun getSandboxInfo(editor: Editor): AbstractSandboxInfo? {
    return null
  }

  override fun getSandboxInfo(document: Document): AbstractSandboxInfo? {
    return null
  }
}
