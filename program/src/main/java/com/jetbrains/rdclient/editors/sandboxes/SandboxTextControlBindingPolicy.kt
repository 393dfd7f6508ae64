package com.jetbrains.rdclient.editors.sandboxes

import com.intellij.openapi.editor.Editor
import com.intellij.util.ThreeState
import com.jetbrains.rdclient.editors.FrontendTextControlBindingPolicy

class SandboxTextControlBindingPolicy : FrontendTextControlBindingPolicy {
  override fun shouldBind(editor: Editor): ThreeState {
    val sandboxManager = SandboxManager.getInstance()

    with(sandboxManager) {
      if (getSandboxInfo(editor) != null) {
        // If the editor is marked as the sandbox, bind it to the backend
        return ThreeState.YES
      }

      // If editor is not yet marked as the sandbox but its corresponding document is, then mark editor as sandbox
      // as well.
      val document = editor.document
      // A marked document passes its info to the editor, so later calls answer from the editor
      // lookup alone.
      getSandboxInfo(document)
        ?.also { markAsSandbox(editor, it) }
        ?.let { return ThreeState.YES }
    }

    // This policy never returns NO; editors with no sandbox mark get UNSURE.
    return ThreeState.UNSURE
  }
}
