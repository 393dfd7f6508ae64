/*
 * Wraps the base handler for the "EditorStartNewLineBefore" editor action in a
 * FrontendEditorActionHandler keyed by that action id.
 */
package com.jetbrains.rdclient.editorActions

import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.jetbrains.rdclient.actions.base.FrontendEditorActionHandler

class FrontendEditorStartNewLineBeforeHandler(baseHandler: EditorActionHandler) : FrontendEditorActionHandler("EditorStartNewLineBefore", baseHandler)
