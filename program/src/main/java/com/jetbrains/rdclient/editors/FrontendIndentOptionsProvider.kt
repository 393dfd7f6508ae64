package com.jetbrains.rdclient.editors

import com.intellij.openapi.editor.Editor
import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import com.intellij.psi.codeStyle.FileIndentOptionsProvider
import com.jetbrains.rdclient.document.getEditorSynchronizer

/**
 * Gives a bound editor the tab size, indent size and tab use its text control got from the backend.
 */
class FrontendIndentOptionsProvider : FileIndentOptionsProvider() {
  override fun getIndentOptions(editor: Editor): CommonCodeStyleSettings.IndentOptions? {
    val synchronizer = editor.getEditorSynchronizer() ?: return null
    return CommonCodeStyleSettings.IndentOptions().apply {
      synchronizer.getTabSize()?.let { TAB_SIZE = it }
      synchronizer.getIndentSize()?.let { INDENT_SIZE = it }
      synchronizer.getUseTab()?.let { USE_TAB_CHARACTER = it }
    }
  }
}
