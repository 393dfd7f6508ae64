// Stand-in for the IDE host API's renderer of a tree table's tree column: the row's node drawn by the
// tree's cell renderer.
package com.intellij.ui.treeStructure.treetable

import java.awt.Component
import javax.swing.JTable
import javax.swing.table.TableCellRenderer

open class TreeTableCellRenderer(treeTable: TreeTable, private val tree: TreeTableTree) : TableCellRenderer {
  var isRootVisible: Boolean
    get() = tree.isRootVisible
    set(value) { tree.isRootVisible = value }

  override fun getTableCellRendererComponent(table: JTable?, value: Any?, isSelected: Boolean, hasFocus: Boolean, row: Int, column: Int): Component {
    val node = tree.getPathForRow(row)?.lastPathComponent
    return tree.cellRenderer.getTreeCellRendererComponent(tree, node, isSelected, tree.isExpanded(row), node == null || tree.model.isLeaf(node), row, hasFocus)
  }
}
