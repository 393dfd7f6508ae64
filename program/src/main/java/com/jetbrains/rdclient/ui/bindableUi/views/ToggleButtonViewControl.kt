/*
 * Binds a toggle button model to a Swing check box for standalone views, and picks the cell
 * renderer according to what kind of content the model has.
 */
package com.jetbrains.rdclient.ui.bindableUi.views

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.ide.model.uiautomation.BeToggleButton
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.ui.bindableUi.ViewBinder
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.IRendererOwner
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.ITreeGridRenderer
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.renderers.BeToggleButtonLabelRenderer
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.renderers.BeToggleButtonSCCRenderer
import com.jetbrains.rdclient.ui.bindableUi.views.utils.bindDefaultProperties
import com.jetbrains.rdclient.ui.bindableUi.views.utils.getLabelText
import javax.swing.JCheckBox
import javax.swing.JComponent

/**
 * A check box that follows isChecked both ways. In cells, the label renderer, or the rich text one
 * for rich text content.
 */
class ToggleButtonViewControl(private val project: Project) : ViewBinder<BeToggleButton>, IRendererOwner<BeToggleButton> {
    /**
     * The label text is read once at construction, so later content changes do not relabel the
     * check box.
     */
    override fun bind(viewModel: BeToggleButton, lifetime: Lifetime): JComponent = JCheckBox(viewModel.content.getLabelText()).apply {
        viewModel.isChecked.advise(lifetime) { isSelected = it }
        // Fires both on user clicks and when the advice above sets isSelected, and writes
        // isSelected back to the model either way.
        addItemListener { viewModel.isChecked.set(isSelected) }
        viewModel.bindDefaultProperties(lifetime, this)
    }

    override fun getRenderer(viewModel: BeToggleButton): ITreeGridRenderer<BeToggleButton> =
        if (viewModel.content is BeRichText) BeToggleButtonSCCRenderer(project) else BeToggleButtonLabelRenderer(project)
}
