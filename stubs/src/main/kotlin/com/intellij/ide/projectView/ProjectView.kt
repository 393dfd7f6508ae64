// Stand-in for the IDE host's project view: panes that show the project directory as a tree; its
// panes come with the "Project" tool window or the test setup.
package com.intellij.ide.projectView

import com.intellij.ide.projectView.impl.ProjectViewPane
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ActionCallback
import java.io.File
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel

/** A tree of the project directory, rebuilt from the disk whenever the pane is shown. */
abstract class AbstractProjectViewPane(val project: Project) {
  abstract val id: String
  val tree = JTree(DefaultTreeModel(null))

  fun updateFromRoot() {
    fun node(file: File): DefaultMutableTreeNode = DefaultMutableTreeNode(file.name).apply {
      file.listFiles()?.sortedBy { it.name }?.forEach { add(node(it)) }
    }
    (tree.model as DefaultTreeModel).setRoot(project.basePath?.let { node(File(it)) })
  }
}

class ProjectView(private val project: Project) {
  private val panes = LinkedHashMap<String, AbstractProjectViewPane>()

  internal fun setupPanes() {
    if (panes.isEmpty()) ProjectViewPane(project).let { panes[it.id] = it }
  }

  fun getProjectViewPaneById(id: String): AbstractProjectViewPane = panes[id] ?: error("No project view pane $id")

  fun changeView(viewId: String) {
    changeViewCB(viewId, null)
  }

  /** Shows the pane [viewId]; the callback is done once its tree shows the project. */
  fun changeViewCB(viewId: String, subId: String?): ActionCallback {
    getProjectViewPaneById(viewId).updateFromRoot()
    return ActionCallback.DONE
  }

  companion object {
    private val views = java.util.WeakHashMap<Project, ProjectView>()
    @JvmStatic fun getInstance(project: Project): ProjectView = synchronized(views) { views.getOrPut(project) { ProjectView(project) } }
  }
}
