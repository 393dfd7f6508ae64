/*
 * Shows a titled group box by wrapping its content in a one-cell horizontal grid model. The
 * registry builds that grid's view, and a titled border is then put on the result.
 */
package com.jetbrains.rdclient.ui.bindableUi.views

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeGroupBox
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.ide.model.uiautomation.GridOrientation
import com.jetbrains.rd.platform.ui.bedsl.extensions.addElement
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.ui.bindableUi.ViewBinder
import com.jetbrains.rdclient.ui.bindableUi.ViewRegistry

import javax.swing.BorderFactory
import javax.swing.JComponent

class GroupBoxViewControl(private val project: Project) : ViewBinder<BeGroupBox> {
    override fun bind(viewModel: BeGroupBox, lifetime: Lifetime): JComponent {
        val registry = ViewRegistry.getInstance(project)
        val gridModel = BeGrid(GridOrientation.Horizontal).apply {
            addElement(this, viewModel.content, BeSizingType.Fill)
        }
        val view = registry.getView(gridModel, lifetime)
        // The title is read once here, and this border replaces any border the grid view already
        // had.
        view.border = BorderFactory.createTitledBorder(viewModel.title)
        return view
    }
}
