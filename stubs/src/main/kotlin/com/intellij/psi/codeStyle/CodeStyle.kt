// Stand-in for the IDE host API's code style: indent options come from the fileIndentOptionsProvider
// extensions (see EditorImpl.reinitSettings).
package com.intellij.psi.codeStyle

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project

class CommonCodeStyleSettings {
  class IndentOptions {
    @JvmField var TAB_SIZE = 4
    @JvmField var INDENT_SIZE = 4
    @JvmField var USE_TAB_CHARACTER = false
  }
}

abstract class FileIndentOptionsProvider {
  abstract fun getIndentOptions(editor: Editor): CommonCodeStyleSettings.IndentOptions?
}

class CodeStyleSettingsManager {
  fun notifyCodeStyleSettingsChanged() {}

  companion object {
    private val instance = CodeStyleSettingsManager()
    @JvmStatic fun getInstance(project: Project?) = instance
  }
}
