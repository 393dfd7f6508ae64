// Stand-in for the IDE host's tool windows: the project's "Project" tool window, whose first
// showing sets up the project view's panes.
package com.intellij.openapi.wm

import com.intellij.ide.projectView.ProjectView
import com.intellij.openapi.project.Project

object ToolWindowId {
  const val PROJECT_VIEW = "Project"
}

class ToolWindow(private val manager: ToolWindowManager, val id: String) {
  @Volatile var isVisible = false
    private set

  /** Shows the window, then runs [runnable]. */
  fun show(runnable: Runnable?) {
    if (id == ToolWindowId.PROJECT_VIEW) ProjectView.getInstance(manager.project).setupPanes()
    isVisible = true
    runnable?.run()
  }
}

class ToolWindowManager(val project: Project) {
  private val windows = listOf(ToolWindow(this, ToolWindowId.PROJECT_VIEW)).associateBy { it.id }

  fun getToolWindow(id: String): ToolWindow? = windows[id]

  companion object {
    private val managers = java.util.WeakHashMap<Project, ToolWindowManager>()
    @JvmStatic fun getInstance(project: Project): ToolWindowManager = synchronized(managers) { managers.getOrPut(project) { ToolWindowManager(project) } }
  }
}
