/*
 * Customization-activated handler for EditorCodeBlockEndWithSelection around the given base
 * handler; it adds nothing beyond its superclass.
 */
package com.jetbrains.rdclient.editorActions

import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.jetbrains.rdclient.actions.base.CustomizationActivatedEditorActionHandler

class FrontendEditorCodeBlockEndWithSelectionHandler(baseHandler: EditorActionHandler) :
  CustomizationActivatedEditorActionHandler("EditorCodeBlockEndWithSelection", baseHandler)
