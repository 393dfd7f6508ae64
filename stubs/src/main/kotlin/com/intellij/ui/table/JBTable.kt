// Stand-in for the IDE host API's table.
package com.intellij.ui.table

import javax.swing.JTable
import javax.swing.table.TableModel

open class JBTable(model: TableModel? = null) : JTable(model ?: javax.swing.table.DefaultTableModel())
