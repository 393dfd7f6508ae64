// Stand-in for the IDE host API's tree table model over column infos: each column's ColumnInfo gives
// the node's value and editability.
package com.intellij.ui.treeStructure.treetable

import com.intellij.util.ui.ColumnInfo
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreeNode

@Suppress("UNCHECKED_CAST")
open class ListTreeTableModelOnColumns(root: TreeNode, val columnInfos: Array<out ColumnInfo<*, *>>) : DefaultTreeModel(root), TreeTableModel {
  private fun info(column: Int) = columnInfos[column] as ColumnInfo<Any?, Any?>

  override fun getColumnCount() = columnInfos.size
  override fun getColumnName(column: Int): String = info(column).name
  override fun getColumnClass(column: Int): Class<*> = info(column).columnClass
  override fun getValueAt(node: Any, column: Int): Any? = info(column).valueOf(node)
  override fun isCellEditable(node: Any, column: Int) = info(column).isCellEditable(node)
  override fun setValueAt(value: Any?, node: Any, column: Int) = info(column).setValue(node, value)
}
