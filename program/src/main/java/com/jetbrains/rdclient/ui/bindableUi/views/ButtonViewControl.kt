/*
 * Builds a Swing button for a button model. The block given to prepareActionWithUpdate sets the
 * text, mnemonic, icon and tooltip, the action listener forwards presses to the model's click
 * signal, and the shared default properties are bound last.
 */
package com.jetbrains.rdclient.ui.bindableUi.views

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.fire
import com.jetbrains.rdclient.ui.bindableUi.ViewBinder
import com.jetbrains.rdclient.ui.bindableUi.views.utils.bindDefaultProperties
import com.jetbrains.rdclient.ui.bindableUi.views.utils.getButtonActionText
import com.jetbrains.rdclient.ui.bindableUi.views.utils.getLabelShortcut
import com.jetbrains.rdclient.ui.bindableUi.views.utils.getLabelText
import com.jetbrains.rdclient.ui.bindableUi.views.utils.prepareActionWithUpdate
import com.jetbrains.rdclient.ui.bindableUi.views.utils.tryGetPredefinedIcon
import javax.swing.JButton
import javax.swing.JComponent

/**
 * A JButton that follows the model's text, mnemonic and icon; pressing it fires the model's click.
 */
class ButtonViewControl(private val project: Project) : ViewBinder<BeButton> {
    override fun bind(viewModel: BeButton, lifetime: Lifetime): JComponent = JButton().apply {
        viewModel.prepareActionWithUpdate(lifetime) {
            text = viewModel.content.getLabelText()
            mnemonic = getLabelShortcut(viewModel.content)
            icon = viewModel.tryGetPredefinedIcon(project)
            // An explicit tooltip wins. Otherwise the action text becomes the tooltip only when
            // the label text set two lines above is empty; for example, an icon-only button with
            // empty text gets the action text. This step depends on text being assigned first.
            toolTipText = viewModel.tooltip.value ?: viewModel.getButtonActionText().takeIf { text.isEmpty() }
        }
        // Swing raises no action events for a disabled button, so a disabled button fires no
        // clicks.
        addActionListener { viewModel.action.click.fire() }
        viewModel.bindDefaultProperties(lifetime, this)
    }
}
