// Stand-in for the IDE host's "Project" pane of the project view.
package com.intellij.ide.projectView.impl

import com.intellij.ide.projectView.AbstractProjectViewPane
import com.intellij.openapi.project.Project

class ProjectViewPane(project: Project) : AbstractProjectViewPane(project) {
  override val id: String get() = ID

  companion object {
    const val ID = "ProjectPane"
  }
}
