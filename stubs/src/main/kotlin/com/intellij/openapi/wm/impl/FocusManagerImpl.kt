// Stand-in for the IDE host's focus manager: the focus owner is the focused editor's component.
package com.intellij.openapi.wm.impl

import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.impl.EditorImpl
import java.awt.Component

class FocusManagerImpl {
  val focusOwner: Component?
    get() = EditorFactory.getInstance().allEditors.filterIsInstance<EditorImpl>().firstOrNull { it.isFocused }?.contentComponent

  companion object {
    private val instance = FocusManagerImpl()
    @JvmStatic fun getInstance() = instance
  }
}
