// Stand-in for the IDE host's data manager: the data context of the focused editor (its editor,
// caret and project), or an empty one.
package com.intellij.ide

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.impl.EditorComponentImpl
import java.awt.KeyboardFocusManager

open class DataManager {
  val dataContext: DataContext
    get() {
      val editor = (KeyboardFocusManager.getCurrentKeyboardFocusManager().focusOwner as? EditorComponentImpl)?.editor
      return editor?.dataContext ?: DataContext { null }
    }

  /** The focus data context, already there. */
  val dataContextFromFocusAsync: org.jetbrains.concurrency.Promise<DataContext> get() = org.jetbrains.concurrency.resolvedPromise(dataContext)

  /** The data context of the editor owning [component], or an empty one. */
  fun getDataContext(component: java.awt.Component?): DataContext =
    (component as? EditorComponentImpl)?.editor?.dataContext ?: DataContext { null }

  companion object {
    private val instance = DataManager()
    @JvmStatic fun getInstance() = instance
  }
}
