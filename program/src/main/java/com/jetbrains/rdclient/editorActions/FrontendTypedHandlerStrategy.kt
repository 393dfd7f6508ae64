package com.jetbrains.rdclient.editorActions

import com.intellij.codeInsight.editorActions.TypedHandlerDelegate
import com.intellij.openapi.editor.Editor
import com.jetbrains.rdclient.services.IdeBackend

/**
 * How a typed char reaches the backend: in a typing session or by a direct typing-assist call.
 */
interface FrontendTypedHandlerStrategy {
  fun typeChar(c: Char, typedHandler: FrontendTypedHandler, editor: Editor, backend: IdeBackend): TypedHandlerDelegate.Result
}
