/*
 * Decides whether a typed character may open a completion popup: GENERIC_IJ keeps the default of
 * always allowing it, while DISABLED always refuses.
 */
package com.jetbrains.rdclient.completion

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project

open class AutoPopupFrontendSupportPolicy {
  object GENERIC_IJ : AutoPopupFrontendSupportPolicy()
  object DISABLED : AutoPopupFrontendSupportPolicy() {
    override fun checkAutoPopup(charTyped: Char, project: Project, editor: Editor): Boolean = false
  }

  open fun checkAutoPopup(charTyped: Char, project: Project, editor: Editor): Boolean {
    return true
  }
}
