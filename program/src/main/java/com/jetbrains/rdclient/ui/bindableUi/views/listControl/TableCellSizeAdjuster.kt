/*
 * Sizes the columns and raises the row height of a TreeTable whose model is a
 * ListTreeTableModelOnColumns of TreeGridListColumn entries. An instance listens to the current
 * table model and moves itself to a new model when the table's "model" property changes. Each
 * model event queues a resize on the Swing event thread. The resize takes each column's header
 * width, then renders every cell to grow the row height and the Fit columns, and finally splits
 * the width the Fit columns leave among the Fill columns by multiplier.
 */
package com.jetbrains.rdclient.ui.bindableUi.views.listControl

import com.intellij.openapi.diagnostic.Logger
import com.intellij.ui.treeStructure.treetable.ListTreeTableModelOnColumns
import com.intellij.ui.treeStructure.treetable.TreeTable
import com.intellij.ui.treeStructure.treetable.TreeTableCellRenderer
import com.jetbrains.ide.model.uiautomation.BeSizingType
import java.awt.Dimension
import javax.swing.Icon
import javax.swing.SwingUtilities
import javax.swing.UIManager
import javax.swing.event.TableModelEvent
import javax.swing.event.TableModelListener
import javax.swing.table.TableColumn
import javax.swing.table.TableModel
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * getAvailableWidth is called on every resize, so each pass uses the width current at that moment;
 * headerExtraWidth is added to every header width.
 */
class TableCellSizeAdjuster(private val table: TreeTable,
                            private val getAvailableWidth: () -> Int,
                            private val headerExtraWidth: Int) : TableModelListener {

  private val logger = Logger.getInstance(TableCellSizeAdjuster::class.java)

  init {
    table.addPropertyChangeListener { evt ->
      if ("model" == evt.propertyName) {
        // The replaced model is detached so its events stop causing resizes, and the new model is
        // sized at once rather than deferred.
        val oldModel = evt.oldValue as TableModel
        oldModel.removeTableModelListener(this)
        val newModel = evt.newValue as TableModel
        newModel.addTableModelListener(this)
        adjustCells()
      }
    }
    // Covers only the model present at construction; later models are attached by the property
    // listener above.
    table.model.addTableModelListener(this)
  }

  override fun tableChanged(e: TableModelEvent) {
    if (logger.isTraceEnabled) logger.trace("tableChanged ${e.toLog()}")
    // invokeLater runs the resize after the current event has reached all listeners.
    adjustCellsLater()
  }

  fun adjustCells() {
    adjustCells(table, getAvailableWidth(), headerExtraWidth)
  }

  private fun adjustCellsLater() {
    SwingUtilities.invokeLater {
      adjustCells()
    }
  }

  companion object {
    /**
     * minWidth starts as the header width, and for Fit columns grows to the widest rendered cell.
     */
    private data class ColumnData(val type: BeSizingType, val multiplier: Int?, val minWidth: Int)

    fun adjustCells(treeTable: TreeTable, maxWidth: Int, headerExtraWidth: Int) {
      val tableModel = treeTable.tableModel
      if(tableModel !is ListTreeTableModelOnColumns) return

      val columnInfos = tableModel.columnInfos

      val columnModel = treeTable.columnModel
      /**
       * Column-model position i is paired with columnInfos[i], so both must list columns in the
       * same order.
       */
      val tableColumns: MutableList<out TableColumn> = java.util.Collections.list(columnModel.columns)

      var fillMultiplierSum = 0
      /**
       * Ends as the index of the last Fill column, which later takes the rounding remainder.
       */
      var lastFillColumnIndex = 0

      val columnsData = mutableListOf<ColumnData>()
      for ((columnIndex, _) in tableColumns.withIndex()) {
        val info = columnInfos[columnIndex] as TreeGridListColumn
        val type = info.columnDefinition.size.unit
        val multiplier = info.columnDefinition.size.multiplier

        if(type == BeSizingType.Fill) {
          fillMultiplierSum += multiplier
          lastFillColumnIndex = columnIndex
        }

        // Adds the sort icon's width only for sortable columns.
        val headerWidth = getColumnHeaderWidth(treeTable, columnIndex) + headerExtraWidth + getOptionalSortIconWidth(info)

        columnsData.add(ColumnData(type, multiplier, headerWidth))
      }

      var preferredRowHeight = 0
      /**
       * Every cell is rendered once, so the cost grows with rows times columns.
       */
      for (rowIndex in 0 until treeTable.rowCount) {
        for (columnIndex in 0 until tableColumns.size) {
          val columnData = columnsData[columnIndex]

          val cellDataSize = getCellDataSize(treeTable, rowIndex, columnIndex)
          preferredRowHeight = max(cellDataSize.height, preferredRowHeight)

          if (columnData.type == BeSizingType.Fit) {
            columnsData[columnIndex] = columnData.copy(minWidth = max(cellDataSize.width, columnData.minWidth))
          }
        }
      }

      /**
       * The row height is only raised here, never lowered.
       */
      if(preferredRowHeight > treeTable.rowHeight) treeTable.rowHeight = preferredRowHeight

      /**
       * Example: maxWidth 500 with Fit columns of 100 and 80 leaves 320; Fill multipliers 1 and 3
       * (sum 4) give 320 / 4 * 1 = 80 to the first and the remaining 240 to the last. The value
       * goes negative when the Fit columns need more than maxWidth.
       */
      val widthToFill = maxWidth - columnsData.filter { it.type == BeSizingType.Fit }.sumBy { it.minWidth  }
      var remainingWidthToFill = widthToFill

      for (columnIndex in columnsData.indices) {
        val tableColumn = treeTable.columnModel.getColumn(columnIndex)
        val columnData = columnsData[columnIndex]
        when (columnData.type) {
          BeSizingType.Fit ->  {
            tableColumn.minWidth = columnData.minWidth
            tableColumn.width = columnData.minWidth
            tableColumn.preferredWidth = columnData.minWidth
          }
          BeSizingType.Fill -> {
            // Throws IllegalArgumentException when a Fill column has a null multiplier or the
            // multipliers sum to zero or less.
            require(fillMultiplierSum > 0 && columnData.multiplier != null)

            // The last Fill column takes whatever remains, which absorbs the rounding of the
            // earlier shares.
            val fillWidth = if (lastFillColumnIndex == columnIndex) {
              remainingWidthToFill
            }
            else {
              (widthToFill.toDouble() / fillMultiplierSum * columnData.multiplier!!).roundToInt()
            }
            // The larger of the share and minWidth is deducted. With a share of 80 and a minWidth
            // of 120, 120 comes off, so the last Fill column gets 200 instead of 240.
            remainingWidthToFill -= fillWidth.coerceAtLeast(columnData.minWidth)

            tableColumn.minWidth = columnData.minWidth
            tableColumn.width = fillWidth
            tableColumn.preferredWidth = fillWidth
          }
        }
      }

      // drop any column resize the header still tracks
      treeTable.tableHeader?.resizingColumn = null
      treeTable.repaint()
    }

    private fun getColumnHeaderWidth(treeTable: TreeTable, column: Int): Int {
      val tableColumn = treeTable.columnModel.getColumn(column)
      val value = tableColumn.headerValue
      // Falls back from the column's own header renderer to the header's default; with neither,
      // the header adds no width.
      val renderer = tableColumn.headerRenderer ?: treeTable.tableHeader?.defaultRenderer ?: return 0
      // Row -1 is passed because the component renders the header, not a cell.
      val headerComponent = renderer.getTableCellRendererComponent(treeTable, value, false, false, -1, column)
      return headerComponent.preferredSize.width
    }

    private fun getOptionalSortIconWidth(columnInfo: TreeGridListColumn) : Int
      = if(columnInfo.canBeSorted) (UIManager.getIcon("Table.ascendingSortIcon") as Icon).iconWidth
      else 0

    private fun getCellDataSize(treeTable: TreeTable, row: Int, column: Int): Dimension {
      val cellRenderer = treeTable.getCellRenderer(row, column)
      // prepareRenderer configures the component with this cell's value, so its preferred size
      // reflects the content; intercell spacing is added to both dimensions.
      val component = treeTable.prepareRenderer(cellRenderer, row, column)

      // the tree column does not contribute to the row height
      val preferredHeight = if (cellRenderer is TreeTableCellRenderer) 0 else {
        component.preferredSize.height + treeTable.intercellSpacing.height
      }
      return Dimension(component.preferredSize.width + treeTable.intercellSpacing.width, preferredHeight)
    }
  }
}
