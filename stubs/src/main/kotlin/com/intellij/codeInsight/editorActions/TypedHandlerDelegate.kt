// Stand-in for the IDE host API's typed-char hooks: the host's default typed handler asks each
// `typedHandler` extension before it inserts the char; STOP keeps the char from being inserted.
package com.intellij.codeInsight.editorActions

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

abstract class TypedHandlerDelegate {
  enum class Result { STOP, CONTINUE, DEFAULT }

  /** Asked whether typing [charTyped] may open the completion popup. */
  open fun checkAutoPopup(charTyped: Char, project: Project, editor: Editor, file: PsiFile): Result = Result.CONTINUE

  /** Asked before the selection is replaced by the typed char. */
  open fun beforeSelectionRemoved(c: Char, project: Project, editor: Editor, file: PsiFile): Result = Result.CONTINUE

  companion object {
    @JvmField val EP_NAME = ExtensionPointName.create<TypedHandlerDelegate>("com.intellij.typedHandler")
  }
}
