/*
 * An editor action that flips the diagnostics debug flag of the current document's markup. update
 * enables the action once the flag holds a value and disables it while the flag is unset.
 * actionPerformed reads the flag, negates it, relabels the action and writes the new value back.
 */
package com.jetbrains.rdclient.daemon.diagnostics

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.project.DumbAware
import com.jetbrains.rd.util.reactive.hasTrueValue
import com.jetbrains.rd.util.reactive.hasValue

class ToggleMarkupDebugModeAction : AnAction("Toggle Debug Mode"), DumbAware {
  override fun update(e: AnActionEvent) {
    val presentation = e.presentation

    val project = e.project ?: return
    val editor = CommonDataKeys.EDITOR.getData(e.dataContext) ?: return
    val diagnostics = MarkupDiagnosticsExtension.getDiagnostics(project, editor.document)
    // With no project, editor or diagnostics, the presentation is left as it was.
    if (diagnostics != null) {
      if (!diagnostics.isDebugMode.hasValue) {
        presentation.isEnabled = false
      }
      else {
        presentation.isEnabled = true
      }
    }
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val editor = CommonDataKeys.EDITOR.getData(e.dataContext) ?: return
    // Does nothing if the document has no diagnostics.
    val diagnostics = MarkupDiagnosticsExtension.getDiagnostics(project, editor.document) ?: return
    // Example: if the flag holds false, newValue is true, the label becomes "Disable Debug Mode"
    // and true is stored.
    val currentValue = diagnostics.isDebugMode.hasTrueValue
    val newValue = !currentValue

    // The label offers the next toggle.
    templatePresentation.text = "${if (newValue) "Disable" else "Enable"} Debug Mode"
    diagnostics.isDebugMode.set(newValue)
  }
}
