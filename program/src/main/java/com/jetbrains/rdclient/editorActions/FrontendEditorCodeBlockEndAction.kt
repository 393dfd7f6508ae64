/*
 * Frontend editor action handler bound to the EditorCodeBlockEnd action id, wrapping the given
 * base handler.
 */
package com.jetbrains.rdclient.editorActions

import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.jetbrains.rdclient.actions.base.FrontendEditorActionHandler

class FrontendEditorCodeBlockEndAction(editorActionHandler: EditorActionHandler) : FrontendEditorActionHandler("EditorCodeBlockEnd", editorActionHandler)
