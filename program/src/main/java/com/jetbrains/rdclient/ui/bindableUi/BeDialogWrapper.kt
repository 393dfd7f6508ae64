/*
 * Shows a BeDialog model as an IntelliJ dialog and keeps the two in step. The center view is built
 * from the model's content through ViewRegistry. The footer holds an optional help button, the
 * extra footer content (or a horizontal separator), the model's buttons, and then the cancel and
 * accept buttons. When the dialog is disposed, the matching button's click fires and the result is
 * written to the model. When the model's result becomes CLOSE or CANCEL, the dialog closes. The
 * myLocalCookie flag stops each side from reacting to the echo of the other's change.
 */
package com.jetbrains.rdclient.ui.bindableUi

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.wm.IdeFocusManager
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeDialog
import com.jetbrains.ide.model.uiautomation.BeSeparator
import com.jetbrains.ide.model.uiautomation.DialogLayoutPersistenceMode
import com.jetbrains.ide.model.uiautomation.DialogModality
import com.jetbrains.ide.model.uiautomation.DialogResult
import com.jetbrains.ide.model.uiautomation.GridOrientation
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.onTermination
import com.jetbrains.rd.util.reactive.fire
import com.jetbrains.rdclient.ui.bindableUi.views.utils.BeComponents
import com.jetbrains.rdclient.ui.bindableUi.views.utils.BeMagicMargin
import com.jetbrains.rdclient.ui.bindableUi.views.utils.bindDefaultProperties
import com.jetbrains.rdclient.ui.bindableUi.views.utils.getLabelText
import com.jetbrains.rdclient.ui.bindableUi.views.utils.prepareActionWithUpdate

import java.awt.Insets
import java.awt.event.ActionEvent

import javax.swing.Action
import javax.swing.JButton
import javax.swing.JComponent

import net.miginfocom.swing.MigLayout

class BeDialogWrapper(private val lifetime: Lifetime, private val beDialog : BeDialog, private val project: Project)
  : DialogWrapper(project, true) {
  /**
   * Re-entry flag: it is true while the dispose handler or the result listener is propagating a
   * change, so the other side ignores it. Lifetime termination leaves it true, so that final close
   * reports nothing.
   */
  private var myLocalCookie = false
  private val centerComponent: JComponent = ViewRegistry.getInstance(project).getView(beDialog.content, lifetime)
  /**
   * Both fields are set in createSouthPanel from the model's accept and cancel buttons. When one
   * is null, closing with that exit code only writes the result.
   */
  private var defaultButton : BeButton? = null
  private var cancelButton : BeButton? = null

  init {
    // Empty titles keep the default, and mnemonic markers are stripped from the rest.
    beDialog.title?.takeIf { it.isNotEmpty() }?.also { title = it.dotnetUIStringToIdea() }
    isModal = beDialog.modality == DialogModality.MODAL
    init()

    // Runs on disposal, where the exit code picks the click to fire and the result to report. For
    // example, OK_EXIT_CODE fires the accept click and then sets OK. Any other exit code reports
    // nothing.
    Disposer.register(disposable, Disposable { if (myLocalCookie) return@Disposable
      myLocalCookie = true
      when (this.exitCode){
        OK_EXIT_CODE -> {
          defaultButton?.action?.click?.also { fire(it) }
          beDialog.result.set(DialogResult.OK)
        }
        CANCEL_EXIT_CODE -> {
          cancelButton?.action?.click?.also { fire(it) }
          beDialog.result.set(DialogResult.CANCEL)
        }
        else -> {}
      }
      // Cleared so that later model changes are handled again.
      myLocalCookie = false
    })

    beDialog.result.advise(lifetime) { newValue ->
      if (myLocalCookie) return@advise
      myLocalCookie = true
      // Only CLOSE and CANCEL close the dialog, and any other result value is ignored here.
      // Because the flag is set, the resulting disposal does not write CANCEL back.
      if (newValue == DialogResult.CLOSE || newValue == DialogResult.CANCEL) {
        close(DialogWrapper.CANCEL_EXIT_CODE)
      }
      myLocalCookie = false
    }

    // A resize request repacks the dialog and then refocuses its first focusable control.
    beDialog.resize.advise(lifetime) {
      pack()
      preferredFocusedComponent?.let { IdeFocusManager.getGlobalInstance().requestFocus(it, false) }
    }

    // When the lifetime ends, the dialog closes with the cancel exit code, without reporting back.
    lifetime.onTermination {
      myLocalCookie = true
      close(DialogWrapper.CANCEL_EXIT_CODE)
    }
  }

  override fun getPreferredFocusedComponent(): JComponent? {
    return findFirstFocusableControl(centerComponent)
  }

  override fun getHelpAction(): Action {
    return object : DialogWrapperAction("") {
      override fun isEnabled(): Boolean {
        // The help action is enabled only while the model has a help button.
        return beDialog.helpButton.value != null
      }

      override fun doAction(e: ActionEvent) {
        fire(beDialog.helpButton.value!!.action.click)
      }
    }
  }
  override fun createCenterPanel(): JComponent? {
    return centerComponent
  }

  override fun createSouthPanel(): JComponent? {
    val rdHelpBtn = beDialog.helpButton.value

    val hasHelp = rdHelpBtn != null

    val panel = BeComponents.getNewGridInstance()
    if (hasHelp) {
      val uiHelpBtn = createHelpButton(Insets(0, 0, 0, 0))
      panel.add(uiHelpBtn, "grow 0")
      rdHelpBtn!!.bindDefaultProperties(lifetime, uiHelpBtn)
    }
    // If the model gives no extra footer content, a horizontal separator fills the footer's
    // growing column.
    val footerView = ViewRegistry.getInstance(project).getView(beDialog.extraFooterContent.valueOrNull ?: BeSeparator(GridOrientation.Horizontal), lifetime)
    panel.add(footerView, "growx, gap")

    val buttons = mutableListOf<JComponent>()
    beDialog.buttons.valueOrNull?.forEach {
      buttons.add(ViewRegistry.getInstance(project).getView(it, lifetime))
    }

    if (beDialog.cancelButton.value != null) {
      cancelButton = beDialog.cancelButton.value!!
      myCancelAction.putValue(Action.NAME, cancelButton!!.content.getLabelText())
      cancelButton!!.prepareActionWithUpdate(lifetime, myCancelAction)
      val cancelBtn: JButton = createJButtonForAction(myCancelAction)
      cancelButton!!.bindDefaultProperties(lifetime, cancelBtn)
      buttons.add(cancelBtn)
    }

    if (beDialog.acceptButton.value != null) {
      defaultButton = beDialog.acceptButton.value!!
      myOKAction.putValue(Action.NAME, defaultButton!!.content.getLabelText())
      defaultButton!!.prepareActionWithUpdate(lifetime, myOKAction)
      val okBtn: JButton = createJButtonForAction(myOKAction)
      defaultButton!!.bindDefaultProperties(lifetime, okBtn)
      if (SystemInfo.isMac) buttons.add(okBtn)
      else {
        // Off macOS, OK goes before the last button. For example, [A, Cancel] becomes [A, OK,
        // Cancel], and an empty list becomes [OK]. On macOS, OK is appended last.
        val okIndex = if (buttons.count() > 0) buttons.count() - 1 else 0
        buttons.add(okIndex, okBtn)
      }
    }

    (panel.layout as? MigLayout)?.setColumnConstraints((if (hasHelp) "[pref!]" else "") + "[]${BeMagicMargin.FooterGap}" +
      buttons.joinToString("") { "[pref!]" })

    buttons.forEach {
      panel.add(it)
    }

    return panel
  }

  override fun doCancelAction() {
    super.doCancelAction()
  }

  override fun doOKAction() {
    // The base doOKAction is not called, so this only fires the accept button's click and leaves
    // closing to the model's result.
    defaultButton?.action?.click?.also { fire(it) }
  }

  override fun getDimensionServiceKey(): String? {
    val key = beDialog.controlId.value
    // Size and position are stored under controlId only when it is non-empty and the mode is
    // SIZE_AND_POSITION. Otherwise the base key is used.
    return if (key.isNotEmpty() && beDialog.layoutPersistenceMode == DialogLayoutPersistenceMode.SIZE_AND_POSITION) key else super.getDimensionServiceKey()
  }
}

fun String.dotnetUIStringToIdea(): String
{
  // Every '&' and '_' is removed, including literal ones. For example, "_Save && Exit" becomes
  // "Save  Exit", with two spaces.
  return this.replace("&", "").replace("_", "")
}
