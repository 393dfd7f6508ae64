/*
 * Default editor-level gate for backend execution. It is true only with at most one caret, a text
 * control id on the editor and a non-sandbox editor. Carets come from the given caret's model,
 * else the editor's.
 */
package com.jetbrains.rdclient.actions.base

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.jetbrains.rdclient.document.getTextControlId
import com.jetbrains.rdclient.document.isSandbox

interface FrontendEditorActionUpdateTrait {
  fun backendIsEnabledForCaret(editor: Editor, caret: Caret?, dataContext: DataContext): Boolean {
    val caretModel = caret?.caretModel ?: editor.caretModel
    val allCarets = caretModel.allCarets
    return allCarets.size <= 1 && editor.getTextControlId() != null && !editor.isSandbox()
  }
}
