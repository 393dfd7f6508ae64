/*
 * Frontend editor action handler for the EditorCodeBlockStart action id, wrapping the given base
 * handler without extra behavior.
 */
package com.jetbrains.rdclient.editorActions

import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.jetbrains.rdclient.actions.base.FrontendEditorActionHandler

class FrontendEditorCodeBlockStartAction(editorActionHandler: EditorActionHandler) : FrontendEditorActionHandler("EditorCodeBlockStart", editorActionHandler)
