/*
 * Copy variant of CopyOrCutHandler, bound to the EditorCopy action id.
 */
package com.jetbrains.rdclient.editorActions

import com.intellij.openapi.editor.actionSystem.EditorActionHandler

class FrontendCopyHandler(baseHandler: EditorActionHandler) : CopyOrCutHandler(true, baseHandler)
