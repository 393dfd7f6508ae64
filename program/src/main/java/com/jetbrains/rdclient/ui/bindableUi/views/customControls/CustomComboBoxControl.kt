/*
 * The combo box has to be constructed first and then given its model through init. The constructor
 * sets editability and the cell renderer, and init installs the values and links enabled and
 * selection. Each call to init adds another action listener.
 */
package com.jetbrains.rdclient.ui.bindableUi.views.customControls

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeComboBox
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.renderers.RdCellRenderer
import javax.swing.DefaultComboBoxModel
import javax.swing.JComboBox

/** A combo box over a [BeComboBox]: its values drawn as controls, the selection kept in step with the model's index. */
class CustomComboBoxControl(private val lifetime: Lifetime, editable: Boolean, project: Project) : JComboBox<BeControl>() {
    init {
        isEditable = editable
        renderer = RdCellRenderer(project, false, arrayListOf(BeAlignment.Left))
    }

    fun init(viewModel: BeComboBox) {
        // The values are copied once into a new Swing model, so later changes to viewModel.values
        // are not followed.
        model = DefaultComboBoxModel(viewModel.values.toTypedArray())
        viewModel.enabled.advise(lifetime) { isEnabled = it }
        viewModel.selectedIndex.advise(lifetime) { if (selectedIndex != it) selectedIndex = it }
        // Fires on user selection and on the programmatic change made by the advice above, and
        // writes the combo box's index back to the model.
        addActionListener { viewModel.selectedIndex.set(selectedIndex) }
    }
}
