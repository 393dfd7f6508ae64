// Stand-in for the IDE host's code insight settings: the application's one instance.
package com.intellij.codeInsight

class CodeInsightSettings {
  @JvmField var AUTO_POPUP_COMPLETION_LOOKUP = true
  /** Whether typed chars like '.' choose the item selected in an auto-popup lookup. */
  @JvmField var SELECT_AUTOPOPUP_SUGGESTIONS_BY_CHARS = false

  companion object {
    private val instance = CodeInsightSettings()
    @JvmStatic fun getInstance() = instance
  }
}
