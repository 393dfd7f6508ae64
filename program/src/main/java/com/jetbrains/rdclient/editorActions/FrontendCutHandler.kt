/*
 * Cut variant of CopyOrCutHandler, bound to the EditorCut action id.
 */
package com.jetbrains.rdclient.editorActions

import com.intellij.openapi.editor.actionSystem.EditorActionHandler

class FrontendCutHandler(baseHandler: EditorActionHandler) : CopyOrCutHandler(false, baseHandler)
