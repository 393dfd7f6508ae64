/*
 * Runs the shared lookup-choosing logic under the "EditorChooseLookupItem" frontend id, around the
 * given base handler.
 */
package com.jetbrains.rdclient.editorActions

import com.intellij.openapi.editor.actionSystem.EditorActionHandler

class RdclientChooseLookupItemAction(baseHandler: EditorActionHandler) : RdclientChooseLookupItemActionBase("EditorChooseLookupItem", baseHandler)
