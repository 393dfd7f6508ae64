/*
 * Renders menu items as editable cells. Each editor-mode reset raises a click count that is passed
 * to the menu control, and resetCounter zeroes it together with the base counter.
 */
package com.jetbrains.rdclient.ui.bindableUi.views.listControl.renderers

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeMenuItem
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.RdCellSettings
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.renderers.popupControls.MenuViewControlInRenderer
import javax.swing.JComponent
import javax.swing.JTable

/** The menu item's cell: its header, opening the inner items in a popup when edited. */
class BeMenuItemRenderer(private val project: Project) : RdMultiRenderer<MenuViewControlInRenderer, BeMenuItem>() {
    /**
     * One count per renderer instance, shared by every cell that this renderer serves.
     */
    var clickCount: Int = 0

    override fun isEditable(): Boolean {
        return true
    }

    override fun containsEditor(model: BeMenuItem): Boolean {
        return true
    }

    override fun getNewInstance(isEditor: Boolean, model: BeMenuItem): MenuViewControlInRenderer {
        return MenuViewControlInRenderer(this.project, model)
    }

    public override fun reset(component: JComponent?, value: BeMenuItem, settings: RdCellSettings): MenuViewControlInRenderer {
        val menu = this.getElement(settings.isEditor, value)

        menu.isEnabled = value.enabled.value
        if (settings.isEditor) {
            clickCount++
        }

        // Any component that is not a JTable is passed on as null.
        menu.init(value, component as? JTable, clickCount, settings)
        return menu
    }

    /**
     * Resets the base counter first and then clears the click count, so both restart together.
     */
    override fun resetCounter() {
        super.resetCounter()
        clickCount = 0
    }
}
