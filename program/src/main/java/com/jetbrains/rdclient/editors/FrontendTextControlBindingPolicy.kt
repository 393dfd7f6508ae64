package com.jetbrains.rdclient.editors

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.util.ThreeState
import com.jetbrains.rdclient.services.IdeBackend

/**
 * Decides whether an editor gets a text control on the backend; UNSURE leaves it to the next policy.
 */
interface FrontendTextControlBindingPolicy {
  fun shouldBind(editor: Editor): ThreeState
}

/**
 * Binds editors of the files the project's backend accepts.
 */
class BackendFileTextControlBindingPolicy : FrontendTextControlBindingPolicy {
  override fun shouldBind(editor: Editor): ThreeState {
    val backend = editor.project?.let { IdeBackend.tryGetInstance(it) } ?: return ThreeState.UNSURE
    val file = FileDocumentManager.getInstance().getFile(editor.document) ?: return ThreeState.UNSURE
    return if (backend.acceptsFile(file)) ThreeState.YES else ThreeState.UNSURE
  }
}
