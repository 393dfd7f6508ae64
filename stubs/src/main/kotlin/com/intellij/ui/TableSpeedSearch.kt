// Stand-in for the IDE host's table speed search and cell renderer: the renderer shows the appended
// fragments.
package com.intellij.ui

import com.intellij.util.PairFunction
import java.awt.Component
import javax.swing.JTable
import javax.swing.table.DefaultTableCellRenderer

/**
 * The constructor does nothing here, so typing over the table finds no cells; the host's speed
 * search selects matching rows as the user types.
 */
class TableSpeedSearch(table: JTable, toText: PairFunction<Any?, Cell, String?>) {
  class Cell(val row: Int)
}

abstract class ColoredTableCellRenderer : DefaultTableCellRenderer() {
  private val fragments = StringBuilder()

  fun append(fragment: String) { fragments.append(fragment) }

  protected abstract fun customizeCellRenderer(table: JTable?, value: Any?, selected: Boolean, hasFocus: Boolean, row: Int, column: Int)

  override fun getTableCellRendererComponent(table: JTable?, value: Any?, selected: Boolean, hasFocus: Boolean, row: Int, column: Int): Component {
    super.getTableCellRendererComponent(table, value, selected, hasFocus, row, column)
    fragments.setLength(0)
    customizeCellRenderer(table, value, selected, hasFocus, row, column)
    text = fragments.toString()
    return this
  }
}
