/*
 * Runs the shared lookup-choosing logic under the "EditorChooseLookupItemCompleteStatement"
 * frontend id; only this id differs from the plain choose action.
 */
package com.jetbrains.rdclient.editorActions

import com.intellij.openapi.editor.actionSystem.EditorActionHandler

class RdclientChooseLookupItemActionCompleteStatement(baseHandler: EditorActionHandler) : RdclientChooseLookupItemActionBase(
  "EditorChooseLookupItemCompleteStatement", baseHandler)
