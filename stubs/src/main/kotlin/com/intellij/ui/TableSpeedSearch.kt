// Stand-in for the IDE host's table speed search and cell renderer: typing selects the first row
// whose text starts with what was typed; the renderer shows the appended fragments.
package com.intellij.ui

import com.intellij.util.PairFunction
import java.awt.Component
import javax.swing.JTable
import javax.swing.table.DefaultTableCellRenderer

class TableSpeedSearch(private val table: JTable, private val toText: PairFunction<Any?, Cell, String?>) {
  class Cell(val row: Int, val column: Int)

  fun textOf(row: Int, column: Int): String? = toText.`fun`(table.getValueAt(row, column), Cell(row, column))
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
