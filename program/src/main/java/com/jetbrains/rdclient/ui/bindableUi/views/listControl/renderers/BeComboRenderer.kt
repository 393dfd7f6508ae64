/*
 * Renders BeComboBox models in a table cell through ComboBoxViewControlInRenderer and always
 * reports the cell as editable. Each reset syncs the enabled state and re-initialises the control
 * with the model, the enclosing table if there is one, and a running count of editor resets.
 * resetCounter zeroes that count together with the base counter.
 */
package com.jetbrains.rdclient.ui.bindableUi.views.listControl.renderers

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeComboBox
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.RdCellSettings
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.renderers.popupControls.ComboBoxViewControlInRenderer
import javax.swing.JComponent
import javax.swing.JTable

class BeComboRenderer(private val project: Project) : RdMultiRenderer<ComboBoxViewControlInRenderer, BeComboBox>() {
    /**
     * Grows by one on each editor-mode reset, is passed to init, and returns to zero only in
     * resetCounter.
     */
    var clickCount: Int = 0

    override fun isEditable(): Boolean {
        return true
    }

    override fun containsEditor(model: BeComboBox): Boolean {
        return true
    }

    override fun getNewInstance(isEditor: Boolean, model: BeComboBox): ComboBoxViewControlInRenderer {
        return ComboBoxViewControlInRenderer(this.project, model)
    }

    public override fun reset(component: JComponent?, value: BeComboBox, settings: RdCellSettings): ComboBoxViewControlInRenderer {
        val combo = this.getElement(settings.isEditor, value)

        combo.isEnabled = value.enabled.value
        if (settings.isEditor) {
            clickCount++
        }

        // A component that is not a JTable is passed on as null.
        combo.init(value, component as? JTable, clickCount, settings)
        return combo
    }

    override fun resetCounter() {
        super.resetCounter()
        clickCount = 0
    }
}
