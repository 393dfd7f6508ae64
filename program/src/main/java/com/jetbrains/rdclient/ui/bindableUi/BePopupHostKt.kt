@file:JvmName("BePopupHostKt")

package com.jetbrains.rdclient.ui.bindableUi

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.onTermination
import com.jetbrains.rdclient.editors.FrontendTextControlHost

/**
 * Shows the control's view in a popup at the focused (else the last focused) editor until the
 * lifetime ends. Without such an editor nothing is shown.
 */
fun showPopup(interaction: BeControl, project: Project, lifetime: Lifetime, textControlHost: FrontendTextControlHost) {
	val editor = textControlHost.tryGetFocusedEditor() ?: textControlHost.tryGetLastFocusedEditor() ?: return
	val popup = JBPopupFactory.getInstance().createComponentPopupBuilder(interaction.getView(lifetime, project), null).createPopup()
	popup.showInBestPositionFor(editor)
	lifetime.onTermination { popup.cancel() }
}
