/*
 * Shows a header model as a titled separator, either as a bound standalone component or as a cell
 * renderer. The standalone path follows text changes for the given lifetime. The renderer instead
 * reads the current text each time a cell is reset, working on panels from getNewInstance that
 * each hold one separator.
 */
package com.jetbrains.rdclient.ui.bindableUi.views

import com.intellij.ui.TitledSeparator
import com.jetbrains.ide.model.uiautomation.BeHeader
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.ui.bindableUi.ViewBinder
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.IRendererOwner
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.ITreeGridRenderer
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.RdCellSettings
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.renderers.RdMultiRenderer
import com.jetbrains.rdclient.ui.bindableUi.views.utils.BeComponents

import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

class HeaderViewControl : ViewBinder<BeHeader>, IRendererOwner<BeHeader> {
    override fun getRenderer(viewModel: BeHeader): ITreeGridRenderer<BeHeader> {
        return object : RdMultiRenderer<JPanel, BeHeader>() {

            override fun reset(component: JComponent?, value: BeHeader, settings: RdCellSettings): JComponent {
                val panel = this.getElement(settings.isEditor, value)
                // The separator is expected to be the panel's first child, as getNewInstance adds
                // it. If that child is missing or of another type, the text is left unchanged.
                val separator = panel.components.firstOrNull() as? TitledSeparator
                separator?.text = value.text.value
                return panel
            }

            override fun getNewInstance(isEditor: Boolean, model: BeHeader): JPanel {
                return BeComponents.getNewGridInstance().apply {
                    this.isOpaque = false
                    // The separator starts with empty text, and reset fills in the header text.
                    this.add(TitledSeparator(""), "push, grow, gap 0")
                }
            }

            override fun isEditable(): Boolean = false

            override fun containsEditor(model: BeHeader): Boolean = false

        }
    }

    override fun bind(viewModel: BeHeader, lifetime: Lifetime): JComponent {
        return TitledSeparator(viewModel.text.value).apply {
            // This keeps the separator text in step with each model change until the lifetime
            // ends.
            viewModel.text.advise(lifetime) { text = it }
        }.let { BeComponents.getNewGridInstance().apply { this.add(it, BorderLayout.NORTH) } }
    }
}
