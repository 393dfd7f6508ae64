/*
 * Shows a rich text model in a SimpleColoredComponent when it is a standalone view, and hands grid
 * cells to BeRichTextRenderer.
 */
package com.jetbrains.rdclient.ui.bindableUi.views

import com.intellij.openapi.project.Project
import com.intellij.ui.SimpleColoredComponent
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.ui.bindableUi.ViewBinder
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.IRendererOwner
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.ITreeGridRenderer
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.renderers.BeRichTextRenderer
import com.jetbrains.rdclient.ui.bindableUi.views.utils.bindDefaultProperties
import com.jetbrains.rdclient.util.idea.ui.append
import javax.swing.JComponent

/**
 * The rich text's parts in their styles, following its text; in cells, BeRichTextRenderer.
 */
class RichTextViewControl(private val project: Project) : ViewBinder<BeRichText>, IRendererOwner<BeRichText> {
    override fun bind(viewModel: BeRichText, lifetime: Lifetime): JComponent = SimpleColoredComponent().apply {
        // Each new text value clears the component before appending, so parts never pile up across
        // updates. null is passed where BeRichTextRenderer passes the cell background.
        viewModel.text.advise(lifetime) { clear(); append(it, null) }
        viewModel.bindDefaultProperties(lifetime, this)
    }

    override fun getRenderer(viewModel: BeRichText): ITreeGridRenderer<BeRichText> = BeRichTextRenderer(project)
}
