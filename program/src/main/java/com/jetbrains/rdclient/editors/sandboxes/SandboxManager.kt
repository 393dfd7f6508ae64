package com.jetbrains.rdclient.editors.sandboxes

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.jetbrains.rider.model.AbstractSandboxInfo

/**
 * Keeps track of editors and documents that are marked as sandboxes.
 */
interface SandboxManager {
  fun markAsSandbox(editor: Editor, info: AbstractSandboxInfo)

  fun markAsSandbox(document: Document, info: AbstractSandboxInfo)

  /**
   * Returns null when nothing is marked; SandboxTextControlBindingPolicy then falls back to the
   * editor's document before giving up.
   */
  fun getSandboxInfo(editor: Editor): AbstractSandboxInfo?

  fun getSandboxInfo(document: Document): AbstractSandboxInfo?

  companion object {
    /**
     * This service is not cached and is retrieved every time it is used.
     */
    fun getInstance(): SandboxManager = ApplicationManager.getApplication().getService(SandboxManager::class.java)
  }
}
