/*
 * Wraps a styled control's content view in a new grid panel, applying the model's margin as it is
 * at bind time. Grid cells use BeStyleRenderer instead.
 */
package com.jetbrains.rdclient.ui.bindableUi.views

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeStyleControl
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.ui.bindableUi.ViewBinder
import com.jetbrains.rdclient.ui.bindableUi.getView
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.IRendererOwner
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.ITreeGridRenderer
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.renderers.BeStyleRenderer
import com.jetbrains.rdclient.ui.bindableUi.views.utils.BeComponents
import com.jetbrains.rdclient.ui.bindableUi.views.utils.marginToMig
import javax.swing.JComponent

/**
 * The content's view in a grid cell with the style's margin; in cells, BeStyleRenderer.
 */
class StyleControlViewControl(private val project: Project) : ViewBinder<BeStyleControl>, IRendererOwner<BeStyleControl> {
    override fun bind(viewModel: BeStyleControl, lifetime: Lifetime): JComponent = BeComponents.getNewGridInstance().apply {
        // The constraints are joined with ", ". With a margin they read as the margin's MigLayout
        // string followed by "grow, push"; without one they are just "grow, push", so the content
        // fills the cell either way.
        add(viewModel.content.getView(lifetime, project), listOfNotNull(viewModel.margin.value?.margin?.marginToMig(), "grow, push").joinToString())
    }

    override fun getRenderer(viewModel: BeStyleControl): ITreeGridRenderer<BeStyleControl> = BeStyleRenderer(project)
}
