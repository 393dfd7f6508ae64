package com.jetbrains.rdclient.ui.bindableUi

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.jetbrains.rd.platform.util.idea.ProtocolSubscribedProjectComponent
import com.jetbrains.rd.util.reactive.viewNotNull
import com.jetbrains.rdclient.editors.FrontendTextControlHost
import com.jetbrains.rdclient.services.IdeBackend

class BePopupHost(project: Project) : ProtocolSubscribedProjectComponent(project) {

    val logger = Logger.getInstance(BeDialogHost::class.java)

    init {
      // In unit test mode no popups are shown.
      if (!ApplicationManager.getApplication().isUnitTestMode)
        showPopupForInteraction()
    }

    private fun showPopupForInteraction() {
      // Each non-null popup is shown with a lifetime that ends when the current popup changes.
      IdeBackend.getInstance(project).uiInteractionModel.currentPopup.viewNotNull(projectComponentLifetime) { interactionLifetime, interaction ->
        logger.debug("ui test demo interaction started")
        if (interaction != null) {
          // Requires a FrontendTextControlHost instance, otherwise the !! throws.
          showPopup(interaction, project, interactionLifetime, FrontendTextControlHost.tryGetInstance(project)!!)
        }
      }
    }
}
