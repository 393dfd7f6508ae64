// Stand-in for the IDE host's tool windows: a project's Structure tool window, whose showing and
// hiding reach the ToolWindowManagerListener project listeners.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ex.ToolWindowManagerListener

object ToolWindowId {
  const val STRUCTURE_VIEW = "Structure"
}

class ToolWindow(private val manager: ToolWindowManager, val id: String) {
  @Volatile var isVisible = false
    private set

  fun show() = setVisible(true)
  fun hide() = setVisible(false)

  private fun setVisible(visible: Boolean) {
    if (isVisible == visible) return
    isVisible = visible
    manager.project.messageBus.syncPublisher(ToolWindowManagerListener.TOPIC).stateChanged(manager)
  }
}

class ToolWindowManager(val project: Project) {
  private val windows = listOf(ToolWindow(this, ToolWindowId.STRUCTURE_VIEW)).associateBy { it.id }

  fun getToolWindow(id: String): ToolWindow? = windows[id]

  companion object {
    private val managers = java.util.WeakHashMap<Project, ToolWindowManager>()
    @JvmStatic fun getInstance(project: Project): ToolWindowManager = synchronized(managers) { managers.getOrPut(project) { ToolWindowManager(project) } }
  }
}
