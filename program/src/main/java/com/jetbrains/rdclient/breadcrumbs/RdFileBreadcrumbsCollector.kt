/*
 * Supplies a breadcrumbs collector that declines every file and computes no crumbs, plus a crumb
 * type that wraps a protocol CrumbModel. Each RdCrumb reads its text, tooltip and highlight range
 * from the model. It forwards navigation and context-action clicks to the model's calls.
 */
package com.jetbrains.rdclient.breadcrumbs

import com.intellij.codeInsight.breadcrumbs.FileBreadcrumbsCollector
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.components.breadcrumbs.Crumb
import com.intellij.xml.breadcrumbs.NavigatableCrumb
import com.jetbrains.rider.model.CrumbActionEvent
import com.jetbrains.rider.model.CrumbModel
import java.awt.event.ActionEvent
import javax.swing.AbstractAction
import javax.swing.Action
import javax.swing.Icon

class RdFileBreadcrumbsCollector : FileBreadcrumbsCollector() {

  override fun handlesFile(virtualFile: VirtualFile) = false

  override fun watchForChanges(file: VirtualFile, editor: Editor, disposable: Disposable,
                               changesHandler: Runnable) {
  }

  override fun computeCrumbs(virtualFile: VirtualFile, document: Document, offset: Int,
                             forcedShown: Boolean?): Iterable<Crumb> = emptyList()

  class RdCrumb(private val crumbModel: CrumbModel, private val icon: Icon?) : NavigatableCrumb {

    // start launches the model's navigate call with the selection flag, and let {} discards its
    // result so the override returns Unit.
    override fun navigate(editor: Editor, withSelection: Boolean) = crumbModel.navigate.start(withSelection).let {}
    // A model without a text range yields null, meaning no highlight; otherwise its start and end
    // offsets are copied into a TextRange.
    override fun getHighlightRange() = crumbModel.textRange?.let { TextRange(it.startOffset, it.endOffset) }
    override fun getText() = crumbModel.text

    override fun getTooltip() = crumbModel.tooltip
    override fun getIcon() = icon

    override fun getContextActions(): List<Action> = crumbModel.actions.map { action ->
      object : AbstractAction(action.name) {
        override fun actionPerformed(e: ActionEvent?) {
          // Only a non-null Swing event is forwarded; its id, command, timestamp and modifier bits
          // are copied into a CrumbActionEvent for the action's execute call.
          if(e != null)
            action.actionExecute.start(CrumbActionEvent(e.id, e.actionCommand, e.`when`, e.modifiers))
        }
      }
    }.toMutableList()
  }
}
