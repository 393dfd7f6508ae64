/*
 * Frontend editor action handler bound to the EditorCodeBlockEndWithSelection action id, wrapping
 * the given base handler with no further behavior.
 */
package com.jetbrains.rdclient.editorActions

import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.jetbrains.rdclient.actions.base.FrontendEditorActionHandler

class FrontendEditorCodeBlockEndWithSelectionAction(editorActionHandler: EditorActionHandler) : FrontendEditorActionHandler("EditorCodeBlockEndWithSelection", editorActionHandler)
