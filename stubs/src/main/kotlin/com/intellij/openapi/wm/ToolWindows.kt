// Stand-in for the IDE host's tool windows: a project's Structure tool window, whose showing
// reaches the ToolWindowManagerListener project listeners, and its "Project" tool window,
// whose showing sets up the project view's panes.
package com.intellij.openapi.wm

import com.intellij.ide.projectView.ProjectView
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ex.ToolWindowManagerListener

object ToolWindowId {
  const val STRUCTURE_VIEW = "Structure"
  const val PROJECT_VIEW = "Project"
}

class ToolWindow(private val manager: ToolWindowManager, val id: String) {
  @Volatile var isVisible = false
    private set

  fun show() = setVisible(true)

  /** Shows the window, then runs [runnable]. */
  fun show(runnable: Runnable?) {
    if (id == ToolWindowId.PROJECT_VIEW) ProjectView.getInstance(manager.project).setupPanes()
    show()
    runnable?.run()
  }

  private fun setVisible(visible: Boolean) {
    if (isVisible == visible) return
    isVisible = visible
    manager.project.messageBus.syncPublisher(ToolWindowManagerListener.TOPIC).stateChanged(manager)
  }
}

class ToolWindowManager(val project: Project) {
  private val windows = listOf(ToolWindowId.STRUCTURE_VIEW, ToolWindowId.PROJECT_VIEW).map { ToolWindow(this, it) }.associateBy { it.id }

  fun getToolWindow(id: String): ToolWindow? = windows[id]

  companion object {
    private val managers = java.util.WeakHashMap<Project, ToolWindowManager>()
    @JvmStatic fun getInstance(project: Project): ToolWindowManager = synchronized(managers) { managers.getOrPut(project) { ToolWindowManager(project) } }
  }
}
