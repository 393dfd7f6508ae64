/*
 * Exposes a BeComboBox model in three ways: as a Swing component, as an action, and as a cell
 * renderer for trees and grids. The action and the direct binding both go through bind, which
 * builds a CustomComboBoxControl and initialises it from the model, so any change to how the combo
 * box is built belongs there.
 */
package com.jetbrains.rdclient.ui.bindableUi.views

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeComboBox
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.ui.ComponentActionWrapper
import com.jetbrains.rdclient.ui.bindableUi.ViewBinder
import com.jetbrains.rdclient.ui.bindableUi.views.customControls.CustomComboBoxControl
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.IActionOwner
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.IRendererOwner
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.ITreeGridRenderer
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.renderers.BeComboRenderer

import javax.swing.JComponent

class ComboBoxViewControl(private val project: Project) : ViewBinder<BeComboBox>, IRendererOwner<BeComboBox>, IActionOwner<BeComboBox> {
    override fun getAction(lifetime: Lifetime, viewModel: BeComboBox): AnAction {
        // The component is built inside the lambda, so it is tied to the lifetime passed to
        // getAction and not to any other.
        return ComponentActionWrapper {
            bind(viewModel, lifetime)
        }
    }

    override fun bind(viewModel: BeComboBox, lifetime: Lifetime): JComponent {
        return CustomComboBoxControl(lifetime, false, project).apply {
            init(viewModel)
        }
    }

    override fun getRenderer(viewModel: BeComboBox): ITreeGridRenderer<BeComboBox> {
        // A new renderer is created on each call, and the model argument is not read.
        return BeComboRenderer(project)
    }
}
