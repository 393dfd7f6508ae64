// Stand-in for the IDE host API's tree table: a table whose rows are the visible rows of a tree over
// the model; the tree column is drawn by the tree's cell renderer.
package com.intellij.ui.treeStructure.treetable

import com.intellij.ui.table.JBTable
import javax.swing.SwingUtilities
import javax.swing.event.TreeExpansionEvent
import javax.swing.event.TreeExpansionListener
import javax.swing.event.TreeModelEvent
import javax.swing.event.TreeModelListener
import javax.swing.table.AbstractTableModel

open class TreeTable(model: TreeTableModel) : JBTable() {
  val tableModel: TreeTableModel = model
  val tree: TreeTableTree = TreeTableTree(model, this)

  init {
    setModel(Adapter())
    @Suppress("LeakingThis")
    setDefaultRenderer(TreeTableModel::class.java, createTableRenderer(model))
  }

  open fun createTableRenderer(treeTableModel: TreeTableModel): TreeTableCellRenderer = TreeTableCellRenderer(this, tree)

  private inner class Adapter : AbstractTableModel(), TreeModelListener, TreeExpansionListener {
    init {
      tableModel.addTreeModelListener(this)
      tree.addTreeExpansionListener(this)
    }

    private fun node(row: Int) = tree.getPathForRow(row)?.lastPathComponent
    override fun getRowCount() = tree.rowCount
    override fun getColumnCount() = tableModel.getColumnCount()
    override fun getColumnName(column: Int) = tableModel.getColumnName(column)
    override fun getColumnClass(column: Int) = tableModel.getColumnClass(column)
    override fun getValueAt(row: Int, column: Int) = node(row)?.let { tableModel.getValueAt(it, column) }
    override fun isCellEditable(row: Int, column: Int) = node(row)?.let { tableModel.isCellEditable(it, column) } ?: false
    override fun setValueAt(value: Any?, row: Int, column: Int) { node(row)?.let { tableModel.setValueAt(value, it, column) } }

    // The tree updates its rows after this listener, so the table follows later.
    private fun changed() = SwingUtilities.invokeLater { fireTableDataChanged() }
    override fun treeNodesChanged(e: TreeModelEvent) = changed()
    override fun treeNodesInserted(e: TreeModelEvent) = changed()
    override fun treeNodesRemoved(e: TreeModelEvent) = changed()
    override fun treeStructureChanged(e: TreeModelEvent) = changed()
    override fun treeExpanded(event: TreeExpansionEvent) = changed()
    override fun treeCollapsed(event: TreeExpansionEvent) = changed()
  }
}
