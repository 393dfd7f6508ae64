// Stand-in for the IDE host API's UI settings: only the members the project calls.
package com.intellij.ide.ui

class UISettings {
  var editorTabPlacement: Int = javax.swing.SwingConstants.TOP

  companion object {
    const val TABS_NONE = 0
    private val instance = UISettings()
    @JvmStatic fun getInstanceOrNull(): UISettings? = instance
  }
}
