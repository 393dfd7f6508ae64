// Stand-in for the IDE host API's table: a Swing table with an empty text drawn when it has no rows.
package com.intellij.ui.table

import com.intellij.util.ui.StatusText
import java.awt.Graphics
import javax.swing.JTable
import javax.swing.table.JTableHeader
import javax.swing.table.TableModel

open class JBTable(model: TableModel? = null) : JTable(model ?: javax.swing.table.DefaultTableModel()) {
  val emptyText = StatusText()

  fun setPaintBusy(busy: Boolean) {}

  override fun paintComponent(g: Graphics) {
    super.paintComponent(g)
    if (rowCount == 0) g.drawString(emptyText.text, 8, 16)
  }

  open class JBTableHeader(table: JBTable) : JTableHeader(table.columnModel)
}
