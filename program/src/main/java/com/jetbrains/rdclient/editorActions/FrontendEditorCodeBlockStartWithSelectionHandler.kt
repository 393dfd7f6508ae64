/*
 * Wraps the given base handler for the "EditorCodeBlockStartWithSelection" editor action in a
 * CustomizationActivatedEditorActionHandler keyed by that action id.
 */
package com.jetbrains.rdclient.editorActions

import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.jetbrains.rdclient.actions.base.CustomizationActivatedEditorActionHandler

class FrontendEditorCodeBlockStartWithSelectionHandler(baseHandler: EditorActionHandler) : CustomizationActivatedEditorActionHandler("EditorCodeBlockStartWithSelection", baseHandler)
