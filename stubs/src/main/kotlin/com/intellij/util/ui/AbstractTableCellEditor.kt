// Stand-in for the IDE host API's base table cell editor: Swing's cell editor listener handling.
package com.intellij.util.ui

import javax.swing.AbstractCellEditor
import javax.swing.table.TableCellEditor

abstract class AbstractTableCellEditor : AbstractCellEditor(), TableCellEditor
