/*
 * Binds the action id "EditorUnSelectWord" to the shared frontend handler base, adding no behavior
 * of its own.
 */
package com.jetbrains.rdclient.editorActions

import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.jetbrains.rdclient.actions.base.FrontendEditorActionHandler

class FrontendUnselectWordAtCaretHandler(baseHandler: EditorActionHandler) : FrontendEditorActionHandler("EditorUnSelectWord", baseHandler)
