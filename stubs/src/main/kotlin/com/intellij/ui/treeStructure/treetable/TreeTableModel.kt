// Stand-in for the IDE host API's tree table model: a tree model whose nodes have column values.
package com.intellij.ui.treeStructure.treetable

import javax.swing.tree.TreeModel

interface TreeTableModel : TreeModel {
  fun getColumnCount(): Int
  fun getColumnName(column: Int): String
  fun getColumnClass(column: Int): Class<*>
  fun getValueAt(node: Any, column: Int): Any?
  fun isCellEditable(node: Any, column: Int): Boolean
  fun setValueAt(value: Any?, node: Any, column: Int)
}
