/*
 * Customization-activated handler for the EditorCodeBlockEnd action id, built around the given
 * base handler, with all behavior from its superclass.
 */
package com.jetbrains.rdclient.editorActions

import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.jetbrains.rdclient.actions.base.CustomizationActivatedEditorActionHandler

class FrontendEditorCodeBlockEndHandler(baseHandler: EditorActionHandler) :
  CustomizationActivatedEditorActionHandler("EditorCodeBlockEnd", baseHandler)
