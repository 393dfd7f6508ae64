/*
 * Handles the "EditorTab" action as a frontend typing action over the base handler.
 */
package com.jetbrains.rdclient.editorActions

import com.intellij.openapi.editor.actionSystem.EditorActionHandler

class FrontendTabAction(baseHandler: EditorActionHandler) : FrontendTypingEditorActionHandler("EditorTab", baseHandler)
