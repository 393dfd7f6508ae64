/*
 * Handles the "EditorUnindentSelection" action as a frontend typing action over the base handler.
 */
package com.jetbrains.rdclient.editorActions

import com.intellij.openapi.editor.actionSystem.EditorActionHandler

class FrontendTabLeftAction(baseHandler: EditorActionHandler) : FrontendTypingEditorActionHandler("EditorUnindentSelection", baseHandler)
