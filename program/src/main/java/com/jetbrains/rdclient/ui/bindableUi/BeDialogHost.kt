/*
 * Shows BeDialog models as Swing dialogs. A project component shows each dialog in the backend's
 * active-dialog collection and removes it once it reports a result. The top-level showDialog does
 * the same for locally built dialogs and ends their nested lifetime on a non-NONE result. Modal
 * dialogs have protocol pumping allowed for their window.
 */
package com.jetbrains.rdclient.ui.bindableUi

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.ui.EditorTextField
import com.intellij.ui.table.JBTable
import com.intellij.ui.treeStructure.Tree
import com.intellij.ui.treeStructure.treetable.TreeTable
import com.intellij.util.ui.JBUI
import com.jetbrains.ide.model.uiautomation.BeControlSizeType
import com.jetbrains.ide.model.uiautomation.BeDialog
import com.jetbrains.ide.model.uiautomation.DialogModality
import com.jetbrains.ide.model.uiautomation.DialogResult
import com.jetbrains.rd.platform.util.idea.ProtocolSubscribedProjectComponent
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.protocol.IPermittedModalities
import com.jetbrains.rdclient.services.IdeBackend
import javax.swing.JCheckBox
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JRadioButton
import javax.swing.JTextField

class BeDialogHost(project: Project) : ProtocolSubscribedProjectComponent(project) {
	val logger = Logger.getInstance(BeDialogHost::class.java)

	init {
		// Skipped in unit test mode, so tests run without showing dialogs.
		if (!ApplicationManager.getApplication().isUnitTestMode) {
			showDialogForInteraction()
		}
	}

	private fun showDialogForInteraction() {
		val uiInteractionModel = IdeBackend.getInstance(project).uiInteractionModel
		// Each collection entry gets its own lifetime, which ends when the entry leaves the
		// collection.
		uiInteractionModel.activeDialogs.view(projectComponentLifetime) { interactionLifetime, interaction ->
			logger.debug("ui test demo interaction started")
			// Entries whose second element is not a BeDialog are ignored.
			val dialog = interaction.second as? BeDialog
			dialog?.showDialog(project, interactionLifetime)
			// Any result value removes the dialog from the collection, which ends
			// interactionLifetime.
			dialog?.result?.advise(interactionLifetime) {
				uiInteractionModel.activeDialogs.remove(dialog)
				logger.debug("ui test demo interaction finished")
			}
		}
	}
}

fun findFirstFocusableControl(component: JComponent): JComponent? {
	// Depth-first search: a disabled or non-focusable component prunes its whole subtree, children
	// are tried in order and the first match wins.
	if (!component.isEnabled) return null
	if (!component.isFocusable) return null

	if (component is JTextField) return component
	if (component is EditorTextField) return component.focusTarget
	if (component is JCheckBox || component is JRadioButton) return component
	if (component is JComboBox<*>) return component
	if (component is JBTable) return component
	if (component is Tree) return component
	if (component is TreeTable) return component

	return component.components.filterIsInstance<JComponent>().firstNotNullOfOrNull(::findFirstFocusableControl)
}

/**
 * Maps size categories to widths scaled for the display, e.g. MEDIUM is 300 at scale 1 and 600 at
 * scale 2; FIT_TO_CONTENT yields a negative value rather than a width.
 */
fun BeControlSizeType.toSwing(): Int = JBUI.scale(when (this) {
	BeControlSizeType.TINY -> 100
	BeControlSizeType.SMALL -> 200
	BeControlSizeType.MEDIUM -> 300
	BeControlSizeType.LARGE -> 400
	BeControlSizeType.HUGE -> 500
	BeControlSizeType.FIT_TO_CONTENT -> -1
})


fun BeDialog.showDialog(project: Project, lifetime: Lifetime) {
	val dialogWrapper = BeDialogWrapper(lifetime, this, project)

	if(modality == DialogModality.MODAL) {
		// Let the protocol keep pumping while the modal dialog is shown
		try {
			// If registering or showing fails, the wrapper's disposable is disposed before the
			// error is rethrown.
			IPermittedModalities.getInstance().allowPumpProtocolForComponent(dialogWrapper.window, dialogWrapper.disposable)
			dialogWrapper.show()
		} catch (t: Throwable) {
			Disposer.dispose(dialogWrapper.disposable)
			throw t
		}
	}

	if (modality != DialogModality.MODAL) {
		dialogWrapper.show()
	}
}


fun showDialog(project: Project, parentLifetime: Lifetime? = null, dialogFactory: (Lifetime) -> BeDialog) {
	val lifetime = parentLifetime ?: project.lifetime
	val lifetimeDef = lifetime.createNested()

	val dialogLifetime = lifetimeDef.lifetime

	val beDialog = dialogFactory(dialogLifetime)

	beDialog.result.advise(dialogLifetime) {
		// NONE is ignored; any other result terminates the nested lifetime and so ends the
		// dialog's lifetime.
		if(it != DialogResult.NONE) {
			lifetimeDef.terminate(true)
		}
	}

	beDialog.showDialog(project, dialogLifetime)
}
