/*
 * Frontend editor action handler for EditorCodeBlockStartWithSelection, wrapping the given base
 * handler; all logic lives in its superclass.
 */
package com.jetbrains.rdclient.editorActions

import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.jetbrains.rdclient.actions.base.FrontendEditorActionHandler

class FrontendEditorCodeBlockStartWithSelectionAction(editorActionHandler: EditorActionHandler) : FrontendEditorActionHandler("EditorCodeBlockStartWithSelection", editorActionHandler)
