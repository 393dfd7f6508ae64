/*
 * Formats a TableModelEvent as one trace-log line, giving the header row, the all-columns marker
 * and the event type by name and every other value as a number.
 */
package com.jetbrains.rdclient.ui.bindableUi.views.listControl

import javax.swing.event.TableModelEvent

fun TableModelEvent.toLog() : String {
  val rowsLog = {row: Int -> when (row) {
    TableModelEvent.HEADER_ROW -> "HEADER"
    else -> "$row"
  }

  }

  val columnLog = {column: Int -> when (column) {
    TableModelEvent.ALL_COLUMNS -> "ALL_COLUMNS"
    else -> "$column"
  }
  }

  val type = when(this.type) {
    TableModelEvent.DELETE -> "DELETE"
    TableModelEvent.UPDATE -> "UPDATE"
    TableModelEvent.INSERT -> "INSERT"
    else -> "unknown"
  }


  return "firstRow: ${rowsLog(this.firstRow)} lastRow: ${rowsLog(this.lastRow)} column: ${columnLog(this.column)} type $type"
}
