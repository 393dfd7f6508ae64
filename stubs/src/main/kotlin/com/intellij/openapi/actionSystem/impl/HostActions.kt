// Stand-in for the IDE host's own actions that the program wraps or decorates: commenting a line,
// Backspace and Delete with plain local handlers, Rename through the rename handler registry, the
// debug log settings, the other actions the program delegates to the backend (titles only), and
// the editor actions of HostEditorActions.kt.
package com.intellij.openapi.actionSystem.impl

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.EditorAction
import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.refactoring.rename.RenameHandlerRegistry
import org.apache.log4j.Level
import org.apache.log4j.Logger
import javax.swing.JScrollPane
import javax.swing.JTextArea

/** An editor action whose handler edits a writable document (or acts where [enabled]) at each caret. */
internal class HostEditorAction(text: String, enabled: (Editor) -> Boolean = { it.document.isWritable }, edit: (Editor, Caret) -> Unit) :
  EditorAction(object : EditorActionHandler() {
  override fun isEnabledForCaret(editor: Editor, caret: Caret, dataContext: DataContext) = enabled(editor)
  override fun doExecute(editor: Editor, caret: Caret?, dataContext: DataContext) = editor.caretModel.runForEachCaret { edit(editor, it) }
}) {
  init {
    templatePresentation.text = text
  }
}

/** Deletes the caret's selection, or the character [shift] away from the caret. */
private fun delete(caret: Caret, shift: Int) {
  val document = caret.editor.document
  val start = if (caret.hasSelection()) caret.selectionStart else caret.offset + shift
  val end = if (caret.hasSelection()) caret.selectionEnd else start + 1
  if (start < 0 || end > document.textLength) return
  caret.removeSelection()
  document.deleteString(start, end)
  caret.moveToOffset(start)
}

private class RenameElementAction : AnAction("Rename...") {
  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = RenameHandlerRegistry.getInstance().hasAvailableHandler(e.dataContext)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    RenameHandlerRegistry.getInstance().getRenameHandler(e.dataContext)
      ?.invoke(project, e.getData(CommonDataKeys.EDITOR), e.getData(CommonDataKeys.PSI_FILE), e.dataContext)
  }
}

/** A host action whose work this stand-in doesn't do, so it is never enabled here: the program hands it to the backend. */
private class HostAction(text: String) : AnAction(text) {
  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = false
  }

  override fun actionPerformed(e: AnActionEvent) {}
}

/** A dialog of log categories, one a line, which OK logs at DEBUG. */
private class LogDebugConfigureAction : AnAction("Debug Log Settings...") {
  override fun actionPerformed(e: AnActionEvent) {
    val categories = JTextArea(10, 40)
    object : DialogWrapper(e.project) {
      init {
        title = "Custom Debug Log Configuration"
        init()
      }

      override fun createCenterPanel() = JScrollPane(categories)

      override fun doOKAction() {
        categories.text.lines().filter { it.isNotBlank() }.forEach { Logger.getLogger(it.trim()).level = Level.DEBUG }
        super.doOKAction()
      }
    }.show()
  }
}

internal fun hostActions(): Map<String, AnAction> = mapOf(
  "CommentByLineComment" to HostEditorAction("Comment with Line Comment") { editor, caret ->
    editor.document.insertString(editor.document.getLineStartOffset(caret.logicalPosition.line), "//")
  },
  "EditorBackSpace" to HostEditorAction("Backspace") { _, caret -> delete(caret, -1) },
  "EditorDelete" to HostEditorAction("Delete") { _, caret -> delete(caret, 0) },
  "RenameElement" to RenameElementAction(),
  "LogDebugConfigure" to LogDebugConfigureAction(),
  "GotoTypeDeclaration" to HostAction("Type Declaration"),
  "ImplementMethods" to HostAction("Implement Methods..."),
  "OverrideMethods" to HostAction("Override Methods..."),
  "CommentByBlockComment" to HostAction("Comment with Block Comment"),
  "IntroduceVariable" to HostAction("Introduce Variable..."),
  "CopyElement" to HostAction("Copy..."),
  "ShowUsages" to HostAction("Show Usages"),
  "ContextHelp" to HostAction("Context Help")
) + hostEditorActions()
