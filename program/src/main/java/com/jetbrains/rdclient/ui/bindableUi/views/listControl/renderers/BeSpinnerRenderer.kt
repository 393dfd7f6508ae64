/*
 * Renders and edits an integer cell of a list control as a JBIntSpinner backed by a BeSpinner
 * model. Each reset copies the bounds and the current number from the model. In editor mode, user
 * changes are written back to the model's value property.
 */
package com.jetbrains.rdclient.ui.bindableUi.views.listControl.renderers

import com.intellij.ide.ui.UINumericRange
import com.intellij.ui.JBIntSpinner
import com.intellij.util.ui.JBUI
import com.jetbrains.ide.model.uiautomation.BeSpinner
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.RdCellSettings
import javax.swing.JComponent

class BeSpinnerRenderer : RdMultiRenderer<JBIntSpinner, BeSpinner>() {
  override fun isEditable(): Boolean = true

  override fun containsEditor(model: BeSpinner): Boolean = true

  /**
   * The spinner starts with a default of 0 and the full Int range; reset then narrows it to the
   * model's minimum and maximum.
   */
  override fun getNewInstance(isEditor: Boolean, model: BeSpinner): JBIntSpinner = JBIntSpinner(UINumericRange(0, Int.MIN_VALUE, Int.MAX_VALUE)).apply {
    border = JBUI.Borders.empty(0, 0, 0, 0)

  }

  override fun addUpdate(element: BeSpinner, lifetime: Lifetime, update: () -> Unit) {
    element.value.change.advise(lifetime) { update() }
  }

  override fun reset(component: JComponent?, value: BeSpinner, settings: RdCellSettings): JBIntSpinner =
    getElement(settings.isEditor, value).apply {
      max = value.maxValue
      min = value.minValue

      number = value.value.value

      if (settings.isEditor) {
        addChangeListener {
          value.value.set(number)
        }
      }
    }
}
