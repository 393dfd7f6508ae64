/*
 * Binds a text box model by constructing TextBoxControlJb with the lifetime, model and project.
 * That control owns all further binding, so nothing is subscribed here.
 */
package com.jetbrains.rdclient.ui.bindableUi.views

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.ui.bindableUi.ViewBinder
import com.jetbrains.rdclient.ui.bindableUi.views.customControls.TextBoxControlJb
import javax.swing.JComponent

class TextBoxViewControl(private val project: Project) : ViewBinder<BeTextBox> {
    override fun bind(viewModel: BeTextBox, lifetime: Lifetime): JComponent = TextBoxControlJb(lifetime, viewModel, project)
}
