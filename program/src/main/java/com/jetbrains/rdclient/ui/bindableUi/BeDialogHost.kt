package com.jetbrains.rdclient.ui.bindableUi

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeDialog
import com.jetbrains.rd.platform.util.idea.ProtocolSubscribedProjectComponent
import com.jetbrains.rdclient.services.IdeBackend

class BeDialogHost(project: Project) : ProtocolSubscribedProjectComponent(project) {
	val logger = Logger.getInstance(BeDialogHost::class.java)

	init {
		// Unit test mode skips the subscription, so no dialogs are shown there.
		if (!ApplicationManager.getApplication().isUnitTestMode) {
			showDialogForInteraction()
		}
	}

	private fun showDialogForInteraction() {
		val backend = IdeBackend.getInstance(project)
		val uiInteractionModel = backend.uiInteractionModel
		uiInteractionModel.activeDialogs.view(projectComponentLifetime) { interactionLifetime, interaction ->
			logger.debug("ui test demo interaction started")
			// Entries that are not a BeDialog get no result handler and are never removed here.
			val dialog = interaction.second as? BeDialog
			dialog?.showDialog(project, interactionLifetime)
			// Any result value removes the entry from activeDialogs.
			dialog?.result?.advise(interactionLifetime) {
				uiInteractionModel.activeDialogs.remove(dialog)
				logger.debug("ui test demo interaction finished")
			}
		}
	}
}
