/*
 * Shows an icon model either as a Swing label or, through BeIconRenderer, as a cell renderer. In
 * both cases the icon is converted using the project's FrontendIconHost.
 */
package com.jetbrains.rdclient.ui.bindableUi.views

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeIcon
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.icons.FrontendIconHost
import com.jetbrains.rdclient.icons.toIdeaIcon
import com.jetbrains.rdclient.ui.bindableUi.ViewBinder
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.IRendererOwner
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.ITreeGridRenderer
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.renderers.BeIconRenderer

import javax.swing.JComponent
import javax.swing.JLabel

class IconViewControl(private val project: Project) : ViewBinder<BeIcon>, IRendererOwner<BeIcon> {

    override fun getRenderer(viewModel: BeIcon): ITreeGridRenderer<BeIcon> {
        return BeIconRenderer(project)
    }

    override fun bind(viewModel: BeIcon, lifetime: Lifetime): JComponent {
        return JLabel().apply {
            // The icon is read once, when bind runs. If the model has no value, the label gets a
            // null icon and shows nothing.
            this.icon = viewModel.icon.valueOrNull?.toIdeaIcon(FrontendIconHost.getInstance(project))
        }
    }
}
