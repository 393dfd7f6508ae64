/*
 * Adapts one column of a tree grid to ColumnInfo. Each row item is a DefaultMutableTreeNode whose
 * TreeGridUserObject holds a BeTreeGridLine, and this column reads the line's element at its own
 * index. Column 0 reports TreeTableModel as its class, which marks it as the tree column; the
 * others report TableModel. Every row shares one renderer, while each edit gets a new
 * RdCellEditor.
 */
package com.jetbrains.rdclient.ui.bindableUi.views.listControl

import com.intellij.openapi.project.Project
import com.intellij.ui.treeStructure.Tree
import com.intellij.ui.treeStructure.treetable.TreeTableModel
import com.intellij.util.ui.ColumnInfo
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeColumnDefinition
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeSpacer
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.renderers.RdCellEditor
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.renderers.RdCellRenderer
import javax.swing.table.TableCellEditor
import javax.swing.table.TableCellRenderer
import javax.swing.table.TableModel
import javax.swing.tree.DefaultMutableTreeNode

class TreeGridListColumn(val project: Project,
                         private val renderer: RdCellRenderer,
                         val columnDefinition: BeColumnDefinition,
                         private val index: Int,
                         private val columnAlignments: List<BeAlignment>) :
  ColumnInfo<Any, Any>(columnDefinition.columnName) {

  override fun getColumnClass() : Class<*>
    = if(index == 0) TreeTableModel::class.java else TableModel::class.java

  override fun getRenderer(item: Any?): TableCellRenderer? = renderer

  override fun getEditor(item: Any?): TableCellEditor? {
    return RdCellEditor(project, null, columnAlignments)
  }

  override fun isCellEditable(item: Any?): Boolean {
    val node = item as? DefaultMutableTreeNode
    return if(node != null) {
      val userObject = node.treeGridUserObject()
      val line = userObject.line
      // A line too short to reach this column has no element here, so the cell cannot be edited.
      if (line.columnElements.size <= index) return false
      // Editability is decided by the inner renderer for the element's control.
      renderer.renderer.isCellEditable(line.columnElements[index] as BeControl)
    } else false
  }

  // lines with fewer elements than columns show a spacer in the missing cells
  override fun valueOf(item: Any): Any? {
    // Unlike isCellEditable, this casts without a check, so the item must be a
    // DefaultMutableTreeNode.
    val node = item as DefaultMutableTreeNode
    val userObject = node.treeGridUserObject()
    val line = userObject.line
    return if(line.columnElements.size <= index) {
      BeSpacer()
    }
    else line.columnElements[index]
  }

  var tree: Tree? = null

  /**
   * Read from the column definition on each access; TableCellSizeAdjuster uses it to reserve
   * sort-icon width.
   */
  val canBeSorted: Boolean
    get() = this@TreeGridListColumn.columnDefinition.isSortable
}
