/*
 * Provides one shared BeGridRenderer as the cell renderer for lists, trees and tables, resetting
 * it from the cell's BeControl before returning it. The same component instance therefore comes
 * back for every cell. Lists fall back to an empty-text label for values that are not controls.
 * Trees draw an empty JPanel for the root and otherwise the first column of the node's user
 * object. Each path calls resetCounter after reset.
 */
package com.jetbrains.rdclient.ui.bindableUi.views.listControl.renderers

import com.intellij.openapi.project.Project
import com.intellij.ui.treeStructure.treetable.TreeTableTree
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.platform.ui.bedsl.extensions.getBeLabel
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.RdCellSettings
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.treeGridUserObject

import java.awt.Component

import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JTable
import javax.swing.JTree
import javax.swing.ListCellRenderer
import javax.swing.table.DefaultTableCellRenderer
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreeCellRenderer

class RdCellRenderer(
  project: Project,
  backgroundIsVisible: Boolean = false,
  private val columnAlignments: List<BeAlignment>
) : DefaultTableCellRenderer(), TreeCellRenderer, ListCellRenderer<Any> {

  /**
   * A single instance that every call reconfigures, so a caller must paint it before asking for
   * the next cell.
   */
  val renderer = BeGridRenderer(project, backgroundIsVisible)

  override fun getListCellRendererComponent(
    list: JList<*>?,
    value: Any?,
    row: Int,
    isSelected: Boolean,
    hasFocus: Boolean
  ): Component {
    // Values that are not BeControl, including null, become a label built from an empty string.
    val control = ((value as? BeControl) ?: "".getBeLabel())
    val cellSettings =
      RdCellSettings(true, isSelected, true, false)
    // List cells always take the first column's alignment.
    renderer.reset(control, cellSettings, null, columnAlignments[0])
    renderer.resetCounter()
    return renderer
  }

  override fun getTreeCellRendererComponent(
    tree: JTree?,
    value: Any?,
    isSelected: Boolean,
    isExpanded: Boolean,
    isLeaf: Boolean,
    row: Int,
    hasFocus: Boolean
  ): Component {
    val treeNode: DefaultMutableTreeNode = (value as DefaultMutableTreeNode)
    // The root node is drawn as an empty panel and never reaches the user-object lookup.
    if (treeNode.isRoot) {
      return JPanel()
    }
    val userObject = treeNode.treeGridUserObject()
    renderer.reset(
      userObject.line.columnElements[0] as BeControl, RdCellSettings(true, isSelected, tree is TreeTableTree || hasFocus, false),
      tree, columnAlignments[0]
    )
    renderer.resetCounter()
    return renderer
  }

  override fun getTableCellRendererComponent(
    table: JTable?,
    value: Any?,
    isSelected: Boolean,
    hasFocus: Boolean,
    row: Int,
    column: Int
  ): Component {
    // The cast throws for a null value or one that is not a BeControl, and the column index picks
    // the alignment.
    renderer.reset(value as BeControl, RdCellSettings(true, isSelected, true, false), table, columnAlignments[column])
    renderer.resetCounter()
    return renderer
  }
}
