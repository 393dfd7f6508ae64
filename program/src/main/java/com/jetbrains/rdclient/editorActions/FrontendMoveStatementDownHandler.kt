/*
 * Wraps the base handler for the "MoveStatementDown" editor action in a
 * FrontendEditorActionHandler keyed by that action id.
 */
package com.jetbrains.rdclient.editorActions

import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.jetbrains.rdclient.actions.base.FrontendEditorActionHandler

class FrontendMoveStatementDownHandler(baseHandler: EditorActionHandler) : FrontendEditorActionHandler("MoveStatementDown", baseHandler)
