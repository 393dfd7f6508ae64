/*
 * Mirrors the backend's current popup in the frontend. Outside unit tests, this component watches
 * the UI interaction model's currentPopup. For each non-null value, it shows that control in a
 * popup near an editor. The popup lives only as long as that value stays current, because
 * showPopup cancels it when the given lifetime ends.
 */
package com.jetbrains.rdclient.ui.bindableUi

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.platform.util.idea.ProtocolSubscribedProjectComponent
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.onTermination
import com.jetbrains.rd.util.reactive.viewNotNull
import com.jetbrains.rdclient.editors.FrontendTextControlHost
import com.jetbrains.rdclient.services.IdeBackend

class BePopupHost(project: Project) : ProtocolSubscribedProjectComponent(project) {

    val logger = Logger.getInstance(BeDialogHost::class.java)

    init {
      if (!ApplicationManager.getApplication().isUnitTestMode)
        showPopupForInteraction()
    }

    private fun showPopupForInteraction() {
      // viewNotNull hands each non-null value a lifetime that ends when the value changes or the
      // component's lifetime ends. This closes any earlier popup before a new one appears.
      IdeBackend.getInstance(project).uiInteractionModel.currentPopup.viewNotNull(projectComponentLifetime) { interactionLifetime, interaction ->
        logger.debug("ui test demo interaction started")
        if (interaction != null) {
          showPopup(interaction, project, interactionLifetime, FrontendTextControlHost.tryGetInstance(project)!!)
        }
      }
    }
}

/**
 * Shows the control's view in a popup at the focused (else the last focused) editor until the
 * lifetime ends. Without such an editor nothing is shown.
 */
fun showPopup(interaction: BeControl, project: Project, lifetime: Lifetime, textControlHost: FrontendTextControlHost) {
	val editor = textControlHost.tryGetFocusedEditor() ?: textControlHost.tryGetLastFocusedEditor() ?: return
	// The control's view is bound to the same lifetime as the popup, so both end together.
	val popup = JBPopupFactory.getInstance().createComponentPopupBuilder(interaction.getView(lifetime, project), null).createPopup()
	popup.showInBestPositionFor(editor)
	lifetime.onTermination { popup.cancel() }
}
