// Stand-in for the IDE host API's projects: a project is a directory with its own services,
// components and extension area; the host opens and closes it.
package com.intellij.openapi.project

import com.intellij.openapi.components.ComponentManager

open class Project(val basePath: String?, val name: String) : ComponentManager() {
  /** Its components are made once it opens. */
  val isInitialized: Boolean get() = isOpen
  val isOpen: Boolean get() = this in ProjectManager.getInstance().openProjects && !isDisposed
  val locationHash: String get() = name + Integer.toHexString(basePath.hashCode())
  val picoContainer: ComponentManager get() = this
  override fun toString() = "Project(name=$name, basePath=$basePath)"
}

open class ProjectManager {
  internal val projects = java.util.concurrent.CopyOnWriteArrayList<Project>()
  val openProjects: Array<Project> get() = projects.toTypedArray()

  companion object {
    private val instance = ProjectManager()
    @JvmStatic fun getInstance(): ProjectManager = instance
  }
}
