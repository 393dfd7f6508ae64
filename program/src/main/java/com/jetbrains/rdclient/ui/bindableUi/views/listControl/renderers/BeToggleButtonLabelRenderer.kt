/*
 * Renders a BeToggleButton's content as a plain label in list cells and, in editor cells, lets a
 * mouse press flip the button's checked state. reset gets the component through getElement and
 * fills its text and icon with BeLabelRenderer.resetLabel, using the project's FrontendIconHost
 * and any settings attached to the content. It attaches the toggle listener only when the cell
 * settings mark the cell as an editor.
 */
package com.jetbrains.rdclient.ui.bindableUi.views.listControl.renderers

import com.intellij.openapi.project.Project
import com.intellij.ui.SimpleColoredComponent
import com.jetbrains.ide.model.uiautomation.BeToggleButton
import com.jetbrains.rd.platform.ui.bedsl.dsl.tryGetSettings
import com.jetbrains.rdclient.icons.FrontendIconHost
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.RdCellSettings
import com.jetbrains.rdclient.ui.bindableUi.views.utils.BeComponents
import com.jetbrains.rdclient.ui.bindableUi.views.utils.getLabelText

import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

import javax.swing.JComponent

public class BeToggleButtonLabelRenderer(private val project: Project) : RdMultiRenderer<SimpleColoredComponent, BeToggleButton>() {
    /**
     * Both isEditable and containsEditor return true, so every cell of this kind counts as holding
     * an editor.
     */
    override fun isEditable(): Boolean = true

    override fun containsEditor(model: BeToggleButton): Boolean = true

    override fun getNewInstance(isEditor: Boolean, model: BeToggleButton): SimpleColoredComponent {
        // Passes false to getNewSCCInstance, whereas the rich-text renderer passes true;
        // BeComponents decides what that argument changes.
        return BeComponents.getNewSCCInstance(false)
    }

    override fun reset(
        component: JComponent?,
        value: BeToggleButton,
        settings: RdCellSettings
    ): SimpleColoredComponent {
        val label = getElement(settings.isEditor, value)
        BeLabelRenderer.resetLabel(label, value.content.getLabelText(), value.content.icon.value, settings,
            FrontendIconHost.getInstance(project),
            value.content.tryGetSettings())

        if (settings.isEditor) {
            label.addMouseListener(object : MouseAdapter() {
                override fun mousePressed(e: MouseEvent?) {
                    // Writes the negation of the current value back, so each press alternates the
                    // state: false becomes true, and the next press makes it false again.
                    value.isChecked.set(!value.isChecked.value)
                }
            })
        }

        return label
    }
}
