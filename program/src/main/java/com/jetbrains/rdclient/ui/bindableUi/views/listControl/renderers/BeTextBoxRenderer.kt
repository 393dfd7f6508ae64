/*
 * Renders a BeTextBox cell as a coloured label and edits it with a TextBoxControl, each added as
 * the sole child of a panel. Every reset ends the previous nested project lifetime and opens a new
 * one, so bindings that init made for an earlier cell end when the next cell is reset. Validation
 * state is shown through the label's foreground colour and through a tooltip taken from the
 * validation message.
 */
package com.jetbrains.rdclient.ui.bindableUi.views.listControl.renderers

import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.defineNestedLifetime
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.treeStructure.treetable.TreeTableTree
import com.intellij.util.ui.JBUI
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.ValidationResult
import com.jetbrains.ide.model.uiautomation.ValidationStates
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rdclient.icons.FrontendIconHost
import com.jetbrains.rdclient.ui.bindableUi.views.customControls.TextBoxControl
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.RdCellSettings
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.utils.BeGridUI
import com.jetbrains.rdclient.ui.bindableUi.views.utils.BeComponents
import java.awt.Color
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import javax.swing.JComponent
import javax.swing.JPanel

class BeTextBoxRenderer(private val project: Project) : RdMultiRenderer<JPanel, BeTextBox>() {
  /**
   * Shared by all cells of this renderer; reset replaces it each time, so it only scopes the
   * bindings of the last reset cell.
   */
  var definition: LifetimeDefinition = project.defineNestedLifetime()

  override fun isEditable(): Boolean = true

  override fun containsEditor(model: BeTextBox): Boolean = true

  override fun getNewInstance(isEditor: Boolean, model: BeTextBox): JPanel = JPanel(GridBagLayout()).apply {
    isOpaque = true
    border = JBUI.Borders.empty(0, 0, 0, 0)
    // A single grid cell with fill BOTH and both weights at 1 makes the child fill the whole
    // panel.
    val constraints = GridBagConstraints()

    constraints.fill = GridBagConstraints.BOTH
    constraints.gridx = 0
    constraints.weightx = 1.0
    constraints.gridy = 0
    constraints.weighty = 1.0

    if (isEditor) {
      val textBox = TextBoxControl(project)
      textBox.ensureWillComputePreferredSize()
      textBox.putClientProperty("JComboBox.isTableCellEditor", true)
      textBox.isEnabled = true
      textBox.addSettingsProvider {
        it.border = TextEditorBorder()
      }

      add(
        textBox.focusTarget,
        constraints
      )
    }
    else {
      add(
        BeComponents.getNewSCCInstance(true),
        constraints
      )
    }
  }

  /**
   * Error and warning states override the normal colours; any other state uses the disabled colour
   * for disabled cells and the grid foreground otherwise.
   */
  private fun getLabelForeground(settings: RdCellSettings, validationState: ValidationStates): Color {
    return when (validationState) {
      ValidationStates.validationError -> JBUI.CurrentTheme.Focus.errorColor(true)
      ValidationStates.validationWarning -> JBUI.CurrentTheme.Focus.warningColor(true)
      else -> if (!settings.isEnabled) JBUI.CurrentTheme.Label.disabledForeground(settings.isSelected)
      else BeGridUI.getForeground(settings.isSelected,
                                  settings.hasFocus)
    }
  }

  /**
   * A validation message, when present, replaces the cell's own tooltip.
   */
  private fun getToolTipText(validationResult: ValidationResult?, defaultToolTip: String?): String? = validationResult?.resultMessage ?: defaultToolTip

  override fun reset(component: JComponent?, value: BeTextBox, settings: RdCellSettings): JComponent = getElement(settings.isEditor, value).apply {
    background = BeGridUI.getBackground(settings.isSelected, settings.hasFocus)
    // Ending the old lifetime first drops the bindings to the previously shown model before this
    // one is bound.
    if (definition.isAlive) definition.terminate()
    definition = project.defineNestedLifetime()

    if (settings.isEditor) {
      (components.first() as TextBoxControl).apply {
        setText(value.text.value)

        focusTarget.border = JBUI.Borders.empty()

        // Not bound to the model when hosted in a tree table
        if (component !is TreeTableTree) {
          init(value, definition.lifetime)
        }
      }
    }
    else {
      val label = (components.first() as SimpleColoredComponent)
      val toolTip = getToolTipText(value.validationResult.valueOrNull, settings.tooltip)

      // The label gets the validation-aware tooltip; a missing validation result counts as passed
      // when the colour is chosen below.
      BeLabelRenderer.resetLabel(
        label,
        value.text.value,
        null,
        settings.copy(tooltip = toolTip),
        FrontendIconHost.getInstance(project),
        value.settings.textSettings
      )

      label.foreground = getLabelForeground(settings, value.validationResult.valueOrNull?.state ?: ValidationStates.validationPassed)
      label.isOpaque = true
    }

    // The child's content or size may have changed, so the layout is recomputed.
    revalidate()
  }
}
