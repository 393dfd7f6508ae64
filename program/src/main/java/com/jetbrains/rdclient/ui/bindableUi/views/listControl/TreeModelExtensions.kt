/*
 * Helpers for Swing tree model events: a debug string describing an event, and a mapping from an
 * event's changed children to the tree's row indices.
 */
package com.jetbrains.rdclient.ui.bindableUi.views.listControl

import java.util.Arrays
import javax.swing.JTree
import javax.swing.event.TreeModelEvent
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreePath

fun TreeModelEvent.toLog(): String {
  return "childIndices: ${childIndices?.let { Arrays.toString(it) }}, treePath.last: ${lastPathComponent()}"
}

private fun TreeModelEvent.lastPathComponent(): Any? {
  val lastPathComponent = treePath.getLastPathComponent()
  return if (lastPathComponent is DefaultMutableTreeNode) "${lastPathComponent.userObject}" else lastPathComponent.toString()
}

fun computeRowIndices(tree: JTree, e: TreeModelEvent): IntArray? {
  val parentRow = tree.getRowForPath(e.treePath)
  val children = e.children
  return if (children != null) {
    val rowIndices = IntArray(children.size)
    for (i in children.indices) {
      val childPath = e.treePath.pathByAddingChild(children[i])
      val childRow = tree.getRowForPath(childPath)
      // A child that has no row yet gets a row derived from its parent; for example, a parent at
      // row 3 and child index 0 give row 4.
      rowIndices[i] = if (childRow < 0) parentRow + e.childIndices[i] + 1 else childRow
    }

    rowIndices
  } else {
    // An event without a children array yields null rather than an empty array.
    null
  }
}
