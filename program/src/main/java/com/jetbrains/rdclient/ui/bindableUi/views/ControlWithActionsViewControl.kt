/*
 * Builds the view for a control paired with action buttons. Text-box content becomes a single text
 * field, with each action shown as an inline icon extension that fires the button's click. Any
 * other content goes into one panel row: first the content's view, then each action's own view in
 * list order.
 */
package com.jetbrains.rdclient.ui.bindableUi.views

import com.intellij.openapi.project.Project
import com.intellij.ui.components.fields.ExtendableTextComponent
import com.intellij.ui.layout.panel
import com.intellij.util.IconUtil
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeControlWithAction
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.ui.bindableUi.ViewBinder
import com.jetbrains.rdclient.ui.bindableUi.getView
import com.jetbrains.rdclient.ui.bindableUi.views.customControls.TextBoxControlJb
import com.jetbrains.rdclient.ui.bindableUi.views.utils.getButtonActionText
import com.jetbrains.rdclient.ui.bindableUi.views.utils.tryGetPredefinedIcon

import javax.swing.JComponent

class ControlWithActionsViewControl(val project: Project) : ViewBinder<BeControlWithAction> {

    override fun bind(viewModel: BeControlWithAction, lifetime: Lifetime): JComponent {
        val control = viewModel.content
        if (control is BeTextBox) {
            return TextBoxControlJb(lifetime, control, project).apply {
                // Extensions are added in reverse list order, so actions [A, B] call
                // addExtension(B) and then addExtension(A).
                viewModel.actions.reversed().forEach { addExtension(getExtension(it)) }
            }
        }
        return panel {
            row {
                component(control.getView(lifetime, project))
                viewModel.actions.forEach {
                    component(it.getView(lifetime, project))
                }
            }
        }
    }

    private fun getExtension(button: BeButton): ExtendableTextComponent.Extension {
        // A button with no predefined icon falls back to an empty icon rather than null, so
        // Extension.create always receives an icon.
        val icon = button.tryGetPredefinedIcon(project) ?: IconUtil.getEmptyIcon(true)
        return ExtendableTextComponent.Extension.create(icon, button.getButtonActionText()) {
            button.action.click.fire(Unit)
        }
    }
}
