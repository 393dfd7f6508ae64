// Stand-in for the IDE host's test framework: the test logger factory, test-mode flags, and the
// helpers that set up and print the project view's tree.
package com.intellij.testFramework

import com.intellij.ide.IdeEventQueue
import com.intellij.ide.projectView.ProjectView
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import javax.swing.JTree
import javax.swing.tree.TreePath

/** Loggers for tests: the log4j loggers of the categories, where a test can attach an appender. */
class TestLoggerFactory : Logger.Factory {
  override fun getLoggerInstance(category: String): org.apache.log4j.Logger = org.apache.log4j.Logger.getLogger(category)
}

/** Switches that change the host's behaviour in unit-test mode; off unless set. */
object TestModeFlags {
  private val values = java.util.concurrent.ConcurrentHashMap<Key<*>, Any>()

  @JvmStatic fun <T : Any> `is`(key: Key<T>): Boolean = values[key] == true

  /** Runs [block] with [key] set to [value], then restores the previous value. */
  @JvmStatic fun <T : Any, R> runWithFlag(key: Key<T>, value: T, block: () -> R): R {
    val old = values.put(key, value)
    try {
      return block()
    }
    finally {
      if (old == null) values.remove(key) else values[key] = old
    }
  }
}

object ProjectViewTestUtil {
  /** Sets the project view up without its tool window; [loadPaneExtensions] adds its panes. */
  @JvmStatic fun setupImpl(project: Project, loadPaneExtensions: Boolean) {
    if (loadPaneExtensions) ProjectView.getInstance(project).setupPanes()
  }
}

object PlatformTestUtil {
  /** The tree loads its nodes on the UI thread: the events queued for it are flushed. */
  @JvmStatic fun waitWhileBusy(tree: JTree) = IdeEventQueue.getInstance().flushQueue()

  @JvmStatic fun expandAll(tree: JTree) {
    var row = 0
    while (row < tree.rowCount) tree.expandRow(row++)
  }

  /**
   * One line per node shown, indented by its depth: "-" before an expanded node, "+" before a
   * collapsed one with children; a selected node is in brackets when [withSelection].
   */
  @JvmStatic fun print(tree: JTree, withSelection: Boolean): String = buildString {
    fun node(path: TreePath, depth: Int) {
      val value = path.lastPathComponent
      val leaf = tree.model.isLeaf(value)
      val text = if (withSelection && tree.isPathSelected(path)) "[$value]" else "$value"
      append(" ".repeat(depth)).append(if (leaf) "" else if (tree.isExpanded(path)) "-" else "+").append(text).append('\n')
      if (!leaf && tree.isExpanded(path)) {
        for (i in 0 until tree.model.getChildCount(value)) node(path.pathByAddingChild(tree.model.getChild(value, i)), depth + 1)
      }
    }
    tree.model.root?.let { node(TreePath(it), 0) }
  }
}
