/*
 * Gives a BeToggleButton the same toggle behaviour as the label renderer but draws its content as
 * rich text through BeRichTextRenderer.resetRichText. When the content is a BeRichText, its
 * RichTextModel is passed on; any other content passes null text, with only the icon. In editor
 * cells, a mouse listener flips isChecked on each press.
 */
package com.jetbrains.rdclient.ui.bindableUi.views.listControl.renderers

import com.intellij.openapi.project.Project
import com.intellij.ui.SimpleColoredComponent
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.ide.model.uiautomation.BeToggleButton
import com.jetbrains.rdclient.icons.FrontendIconHost
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.RdCellSettings
import com.jetbrains.rdclient.ui.bindableUi.views.utils.BeComponents
import com.jetbrains.rider.model.RichTextModel

import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

import javax.swing.JComponent

public class BeToggleButtonSCCRenderer(private val project: Project) : RdMultiRenderer<SimpleColoredComponent, BeToggleButton>() {
    override fun isEditable(): Boolean = true

    override fun containsEditor(model: BeToggleButton): Boolean = true

    override fun getNewInstance(isEditor: Boolean, model: BeToggleButton): SimpleColoredComponent {
        return BeComponents.getNewSCCInstance(true)
    }

    override fun reset(
        component: JComponent?,
        value: BeToggleButton,
        settings: RdCellSettings
    ): SimpleColoredComponent {
        val label = getElement(settings.isEditor, value)
        // The safe cast and valueOrNull give null for content that is not rich text or whose text
        // is unset, rather than throwing.
        val richText: RichTextModel? = (value.content as? BeRichText)?.text?.valueOrNull

        BeRichTextRenderer.resetRichText(label, richText, value.content.icon.value,
            settings, FrontendIconHost.getInstance(project), null)

        if (settings.isEditor) {
            label.addMouseListener(object : MouseAdapter() {
                override fun mousePressed(e: MouseEvent?) {
                    // Negates the current value, so successive presses alternate between checked
                    // and unchecked.
                    value.isChecked.set(!value.isChecked.value)
                }
            })
        }

        return label
    }
}
