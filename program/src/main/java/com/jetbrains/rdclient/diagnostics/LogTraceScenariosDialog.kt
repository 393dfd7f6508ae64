/*
 * Shows every registered trace scenario in a two-column table with a centered checkbox per row,
 * pre-ticked when the registry reports it enabled, and on OK saves the ticked names back to the
 * registry and sets a persisted flag. The single piece of state is the name-to-checkbox map: the
 * table model, speed search, Shift+Enter handler and the combined renderer/editor all reach a row
 * by walking that map to the row index, so table rows follow the map's sorted insertion order. An
 * extra button runs the "LogDebugConfigure" action.
 */
package com.jetbrains.rdclient.diagnostics

import com.intellij.ide.DataManager
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.ColoredTableCellRenderer
import com.intellij.ui.TableSpeedSearch
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.speedSearch.SpeedSearchUtil
import com.intellij.ui.table.JBTable
import com.intellij.util.PairFunction
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.awt.Component
import java.awt.Dimension
import java.awt.event.ActionEvent
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import javax.swing.AbstractAction
import javax.swing.AbstractCellEditor
import javax.swing.Action
import javax.swing.JCheckBox
import javax.swing.JPanel
import javax.swing.JTable
import javax.swing.ListSelectionModel
import javax.swing.SwingConstants
import javax.swing.table.AbstractTableModel
import javax.swing.table.JTableHeader
import javax.swing.table.TableCellEditor
import javax.swing.table.TableCellRenderer

class LogTraceScenariosDialog(val project: Project?) : DialogWrapper(project) {
  companion object {
    /**
     * Property key set to true in doOKAction once the user confirms the dialog.
     */
    const val TOUCHED = "log.trace.scenarios.preset.1"
    const val dialogTitle = "Choose Trace Scenarios"
    private val columnNames = arrayOf("Scenario", "Enabled")
    private val columnPreferredWidths = intArrayOf(200, 70)
    /**
     * Width is the column widths summed (200 + 70 = 270) and height 500, both scaled by JBUI.
     */
    private val defaultSize = Dimension(JBUI.scale(columnPreferredWidths.sum()), JBUI.scale(500))
  }

  private val enabledScenarios = LogTraceScenariosRegistry.getInstance().enabledScenarios()
  /**
   * Each checkbox holds that scenario's current on/off state; the table reads and toggles it
   * directly, so this map, not the model, holds what is saved. Names that repeat collapse into one
   * row.
   */
  val scenarios = LogTraceScenariosRegistry.allValues.sorted().associate { it.name to JCheckBox("", it in enabledScenarios).apply { horizontalAlignment = SwingConstants.CENTER }}

  private val tableModel = object : AbstractTableModel() {
    override fun getRowCount(): Int = scenarios.size

    override fun getColumnCount(): Int = 2

    override fun getColumnName(column: Int): String = columnNames[column]

    // Only the Enabled column can be edited; the edit lands on the row's checkbox through
    // MyRendererEditor.
    override fun isCellEditable(rowIndex: Int, columnIndex: Int): Boolean = columnIndex == 1

    override fun getValueAt(row: Int, column: Int): Any? {
      // Walks the map from the start on every call, so row n is the n-th entry in sorted order.
      val entry = scenarios.asSequence().elementAt(row)

      return if (column == 0) entry.key else entry.value.isSelected
    }

    override fun getColumnClass(columnIndex: Int): Class<*> {
      return if (columnIndex == 0) String::class.java else java.lang.Boolean::class.java
    }
  }

  var renderer = MyRendererEditor()

  private val table: JBTable

  init {
    table = object : JBTable(tableModel) {
    }

    for (i in columnPreferredWidths.indices) {
      val width = columnPreferredWidths[i]
      table.columnModel.getColumn(i).preferredWidth = JBUI.scale(width)
    }

    table.tableHeader = JTableHeader(table.columnModel)
    table.selectionModel.selectionMode = ListSelectionModel.SINGLE_SELECTION

    // One object serves as both renderer and editor, so the clicked checkbox is the same instance
    // later read by doOKAction.
    table.columnModel.getColumn(1).apply {
      cellRenderer = renderer
      cellEditor = renderer
    }

    table.columnModel.getColumn(0).apply {
      // Speed search matches on the scenario name taken from the same map position as the row.
      TableSpeedSearch(table, PairFunction { _, cell -> scenarios.asSequence().elementAt(cell.row).key })
      cellRenderer = object : ColoredTableCellRenderer() {
        override fun customizeCellRenderer(table: JTable?, value: Any?, selected: Boolean, hasFocus: Boolean, row: Int, column: Int) {
          if (value != null) {
            append(value.toString())
          }

          // Highlights the characters matched by the current speed search in the name cell.
          SpeedSearchUtil.applySpeedSearchHighlighting(this@LogTraceScenariosDialog.table, this, true, selected)
        }
      }
    }

    val listener = object : KeyAdapter() {
      override fun keyPressed(e: KeyEvent) {
        // Only Shift+Enter toggles; other keys are left to the table and dialog.
        val isToggleEvent: (KeyEvent) -> Boolean = { it.keyCode == KeyEvent.VK_ENTER && it.isShiftDown }

        if (isToggleEvent(e)) {
          val selectedRow = table.selectedRow
          // selectedRow is -1 with no selection, so nothing is toggled.
          if (selectedRow < 0) return
          val entry = scenarios.asSequence().elementAt(selectedRow)
          entry.value.isSelected = !entry.value.isSelected

          // The model fires no change event, so the Enabled cell is repainted by hand to show the
          // new state.
          val cellRect = table.getCellRect(selectedRow, 1, false);
          table.repaint(cellRect)
          e.consume()
        }
      }
    }

    table.addKeyListener(listener)

    title = dialogTitle

    // Must run after the table is built, because DialogWrapper.init creates the center panel that
    // wraps the table.
    init()
    pack()
  }

  override fun createActions(): Array<Action> {
    val baseActions = super.createActions()
    val configure = object : AbstractAction("Advanced log settings") {
      override fun actionPerformed(e: ActionEvent?) {
        val actionManager = ActionManager.getInstance()
        val logConfigureAction = actionManager.getAction("LogDebugConfigure")
        // Throws if no action is registered under this id; the data context comes from the table.
        logConfigureAction!!.actionPerformed(AnActionEvent(null,
                                                         DataManager.getInstance().getDataContext(preferredFocusedComponent),
                                                         "unknown",
                                                         Presentation(),
                                                         ActionManager.getInstance(),
                                                         0))
      }
    }

    // Puts the extra button ahead of the standard dialog buttons.
    return arrayOf(configure, *baseActions)
  }

  override fun doOKAction() {
    val registry = LogTraceScenariosRegistry.getInstance()
    // Saves the ticked names in sorted order; an empty list when nothing is ticked.
    registry.save(scenarios.filterValues { it.isSelected }.keys.toList())

    PropertiesComponent.getInstance().setValue(TOUCHED, true)

    super.doOKAction()
  }

  override fun createCenterPanel(): JPanel {
    val panel = JPanel(BorderLayout())
    panel.add(JBScrollPane(table), BorderLayout.CENTER)
    panel.preferredSize = defaultSize
    return panel
  }

  override fun getPreferredFocusedComponent(): JBTable {
    return table
  }

  inner class MyRendererEditor : AbstractCellEditor(), TableCellEditor, TableCellRenderer {
    /**
     * Returns an empty string; the toggled state already lives in the checkbox returned as the
     * editor component.
     */
    override fun getCellEditorValue(): Any {
      return ""
    }

    override fun getTableCellEditorComponent(table: JTable?,
                                             value: Any?,
                                             isSelected: Boolean,
                                             row: Int,
                                             column: Int): Component? {
      return scenarios.asSequence().elementAt(row).value
    }

    override fun getTableCellRendererComponent(table: JTable?,
                                               value: Any?,
                                               isSelected: Boolean,
                                               hasFocus: Boolean,
                                               row: Int,
                                               column: Int): Component? {
      // Renders the same checkbox instance the editor returns, so display and edit never differ.
      return scenarios.asSequence().elementAt(row).value
    }
  }
}
