// Stand-in for the IDE host API's focus requests.
package com.intellij.openapi.wm

import java.awt.Component

class IdeFocusManager {
  fun requestFocus(c: Component, forced: Boolean) = c.requestFocusInWindow()

  companion object {
    private val instance = IdeFocusManager()
    @JvmStatic fun getGlobalInstance() = instance
  }
}
