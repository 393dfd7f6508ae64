/*
 * Declares a hook taking an editor, an integer timestamp and a completion-terminator flag.
 */
package com.jetbrains.rdclient.editorActions

import com.intellij.openapi.editor.Editor

interface IFrontendTypingListener {
  fun beforeSendType(editor: Editor, timestamp: Int, isCompletionTerminator: Boolean)
}
