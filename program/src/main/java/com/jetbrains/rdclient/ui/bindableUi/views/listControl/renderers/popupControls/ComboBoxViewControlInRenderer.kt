/*
 * Combo box cell control that shows the selected value followed by a down-arrow icon. When an item
 * is chosen in the popup, it writes the list selection back to the model's selectedIndex, redraws
 * the new value and stops the table's editing.
 */
package com.jetbrains.rdclient.ui.bindableUi.views.listControl.renderers.popupControls

import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.util.ui.JBUI
import com.jetbrains.ide.model.uiautomation.BeComboBox
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.RdCellSettings
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.renderers.RdMultiRenderer
import javax.swing.Icon
import javax.swing.JLabel
import javax.swing.JTable
import net.miginfocom.swing.MigLayout

/**
 * Value and arrow sit in two columns: the value column grows to fill the width and the arrow keeps
 * its minimum size, with scaled insets of 1 pixel on the left and 5 on the right.
 */
class ComboBoxViewControlInRenderer(project: Project, model: BeComboBox) : ControlWithPopupInRenderer(project, MigLayout("ins 0, gap 0, fill", "${JBUI.scale(1)}[grow][min!]${JBUI.scale(5)}"), model) {

  private val myIcon = JLabel(AllIcons.General.ArrowDown)

  var icon: Icon
    get() = myIcon.icon
    set(value) {
      myIcon.icon = value
    }

  init {
    isOpaque = false
  }

  override fun setValue(value: BeControl, settings: RdCellSettings) {
    super.setValue(value, settings)
    // The base setValue removes all children, so the arrow has to be added again after each value
    // change.
    add(myIcon)
  }

  fun init(model: BeComboBox, table: JTable?, clickCount: Int, settings: RdCellSettings) {
    // Assigned before the base init so the callback exists before any popup item can be chosen.
    mySetItemChosen = {
      model.selectedIndex.set(myList.selectedIndex)
      val element = model.values[model.selectedIndex.value]
      setValue(element, RdCellSettings(false, true, true, settings.isEditor))
      RdMultiRenderer.stopEditing(table)
    }

    init(model, settings.isEditor, clickCount, model.values)

    myList.selectedIndex = model.selectedIndex.value

    // An index outside the values (none selected, or past the end) skips setValue, leaving no value
    // and no arrow shown.
    if(model.selectedIndex.value in model.values.indices)
      setValue(model.values[model.selectedIndex.value], settings)
  }

}
