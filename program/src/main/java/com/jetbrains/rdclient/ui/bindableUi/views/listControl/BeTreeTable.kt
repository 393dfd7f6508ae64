/*
 * Shows a view-model grid as a tree table. At construction it ties the busy indicator and empty
 * text to the view model for the given lifetime. For each cell it looks up the row's tree node and
 * asks the matching column descriptor for a renderer or editor, falling back to the base table's.
 * Column 0 keeps the base tree rendering and editing unless the grid is shown as a list. Data
 * lookups go through getData.
 */
package com.jetbrains.rdclient.ui.bindableUi.views.listControl

import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.diagnostic.Logger
import com.intellij.ui.table.JBTable.JBTableHeader
import com.intellij.ui.treeStructure.treetable.ListTreeTableModelOnColumns
import com.intellij.ui.treeStructure.treetable.TreeTable
import com.intellij.ui.treeStructure.treetable.TreeTableCellRenderer
import com.intellij.ui.treeStructure.treetable.TreeTableModel
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.util.idea.ui.bindToBeEmptyText
import javax.swing.table.JTableHeader
import javax.swing.table.TableCellEditor
import javax.swing.table.TableCellRenderer
import javax.swing.tree.TreePath

internal class BeTreeTable(lifetime: Lifetime, tableModel: ListTreeTableModelOnColumns, private val showAsList: Boolean, private val columns: Array<TreeGridListColumn>,  private val viewModel: BeTreeGrid)  : TreeTable(tableModel), DataProvider {
    private val logger = Logger.getInstance(javaClass)

    init {
        // The view model's progress turns busy painting on and off, bound to the given lifetime.
        bindProgress(lifetime, viewModel.progress) { setPaintBusy(it) }
        emptyText.bindToBeEmptyText(lifetime, viewModel.emptyText)
    }

    override fun createDefaultTableHeader(): JTableHeader {
        return JBTableHeader(this)
    }

    override fun createTableRenderer(treeTableModel: TreeTableModel): TreeTableCellRenderer {
        val tableRenderer = super.createTableRenderer(treeTableModel)
        // With the root hidden, the root's children appear as the first rows.
        tableRenderer.isRootVisible = false
        return tableRenderer
    }

    override fun getCellRenderer(row: Int, column: Int): TableCellRenderer {
        // When a row has no tree path, the default renderer is used.
        val treePath = tree.getPathForRow(row) ?: return super.getCellRenderer(row, column)
        // Column 0 shows the tree itself unless the grid is shown as a flat list
        if (column != 0 || showAsList)
        {
            val node = treePath.lastPathComponent
            val columnInfo = columns[column]
            // Columns are indexed by view column number. When the column gives no renderer for
            // this node, the default renderer is used.
            return columnInfo.getRenderer(node) ?: super.getCellRenderer(row, column)
        }
        return super.getCellRenderer(row, column)
    }

    override fun getCellEditor(row: Int, column: Int): TableCellEditor {
        val treePath = tree.getPathForRow(row) ?: return super.getCellEditor(row, column)
            val node = treePath.lastPathComponent
            val columnInfo = columns[column]
            // The editor is chosen before the column check, so for column 0 in tree mode it is
            // discarded.
            var editor = columnInfo.getEditor(node)
            if (editor == null)
                editor = super.getCellEditor(row, column)
         // Column 0 in tree mode falls through to the tree's own editor below.
         if (column != 0 || showAsList)
                return editor!!
        return super.getCellEditor(row, column)
    }

    /**
     * NO_NEW_ACTION always answers true. Every other id goes to tableGetData with the view model's
     * current control id.
     */
    override fun getData(dataId: String) =
            if (LangDataKeys.NO_NEW_ACTION.`is`(dataId)) true else tableGetData(this, viewModel.controlId.value, dataId, logger)

}
