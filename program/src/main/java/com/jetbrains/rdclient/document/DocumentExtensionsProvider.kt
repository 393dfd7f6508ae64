package com.jetbrains.rdclient.document

import com.intellij.openapi.editor.Editor

/**
 * Contributes the extensions a new document model gets for the editor that opens it.
 */
interface DocumentExtensionsProvider {
  fun getExtensions(editor: Editor): List<Any>
}
