// Stand-in for the IDE host API's window manager: the parent for a project's dialogs is the
// active window.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project
import java.awt.KeyboardFocusManager
import java.awt.Window

open class WindowManager {
  fun suggestParentWindow(project: Project?): Window? = KeyboardFocusManager.getCurrentKeyboardFocusManager().activeWindow

  companion object {
    private val instance = WindowManager()
    @JvmStatic fun getInstance(): WindowManager = instance
  }
}
