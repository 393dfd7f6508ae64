package com.jetbrains.rdclient.ui.bindableUi.views.customControls

import com.intellij.openapi.project.Project
import javax.swing.JComponent

/**
 * The text box of grid cell editors: TextBoxControlJb with the members the cell editor calls. The
 * field is its own focus target, takes its settings at once and always computes its preferred size.
 */
class TextBoxControl(project: Project) : TextBoxControlJb(project) {
    val focusTarget: JComponent get() = this

    fun addSettingsProvider(provider: (JComponent) -> Unit) = provider(this)

    fun ensureWillComputePreferredSize() {}
}
