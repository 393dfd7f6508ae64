/*
 * Renders a menu item inside a table cell: it shows the item's header and puts a down-arrow icon
 * next to it. The popup behaviour comes from ControlWithPopupInRenderer. `init` wires the
 * choose-item callback, passes the inner menu items to the inherited `init`, and then renders the
 * header. The layout has a growing cell for the header and a fixed minimum-width cell for the
 * arrow.
 */
package com.jetbrains.rdclient.ui.bindableUi.views.listControl.renderers.popupControls

import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.util.ui.JBUI
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeMenuItem
import com.jetbrains.ide.model.uiautomation.BeSpacer
import com.jetbrains.rd.util.reactive.valueOrDefault
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.RdCellSettings
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.renderers.RdMultiRenderer
import com.jetbrains.rdclient.ui.bindableUi.views.utils.BeComponents
import javax.swing.JLabel
import javax.swing.JTable

class MenuViewControlInRenderer(project: Project,
                                model: BeMenuItem
) : ControlWithPopupInRenderer(project, BeComponents.getMigLayout {
  /**
   * Column constraints are a scaled 1px leading gap, a growing column, a column fixed at its
   * minimum width, and a scaled 5px trailing gap.
   */
  it.columnConstraints = JBUI.scale(1).toString() + "[grow][min!]" + JBUI.scale(5)
}, model) {
  private val myIcon = JLabel(AllIcons.General.ArrowDown)

  init {
    isOpaque = false
  }

  override fun setValue(value: BeControl, settings: RdCellSettings) {
    super.setValue(value, settings)

    // The icon is added after the superclass call, so it follows whatever that call adds. This is
    // repeated on every setValue.
    this.add(myIcon)
  }

  fun init(model: BeMenuItem,
           table: JTable?,
           clickCount: Int,
           settings: RdCellSettings) {

    // When an item is chosen, the header is rendered again with a fresh copy of the original cell
    // settings, and editing on the given table is then stopped.
    mySetItemChosen = {
      myList.selectedIndex
      this.setValue(model.header.valueOrDefault(BeSpacer()),
                    RdCellSettings(settings.isEnabled,
                                   settings.isSelected,
                                   settings.hasFocus,
                                   settings.isEditor))
      RdMultiRenderer.stopEditing(table)
    }

    init(model, settings.isEditor, clickCount, model.innerMenuItems)

    // If the header has no value, a BeSpacer is rendered instead.
    this.setValue(model.header.valueOrDefault(BeSpacer()), settings)
  }
}
