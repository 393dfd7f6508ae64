// Stand-in for the IDE host's typed action: a typed char is announced to the application's action
// listeners (`beforeEditorTyping`), then runs, in one "Typing" write command, the
// chain of raw typed handlers (`rawEditorTypedHandler` extensions, each built on the previous one)
// ending in the host's default handler, which asks the `typedHandler` delegates and inserts the char.
package com.intellij.openapi.editor.actionSystem

import com.intellij.codeInsight.editorActions.TypedHandlerDelegate
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorModificationUtil
import com.intellij.openapi.extensions.Extensions
import com.intellij.psi.PsiDocumentManager

/** The undo group of an editor command: commands of one document and group merge. */
class DocCommandGroupId private constructor(val document: Document, private val groupId: Any) {
  override fun equals(other: Any?) = other is DocCommandGroupId && other.document == document && other.groupId == groupId
  override fun hashCode() = document.hashCode() * 31 + groupId.hashCode()

  companion object {
    @JvmStatic fun noneGroupId(document: Document) = DocCommandGroupId(document, Any())
  }
}

interface TypedActionHandler {
  fun execute(editor: Editor, charTyped: Char, dataContext: DataContext)
}

/** What a handler plans to do before it runs (the host would paint it ahead); unused here. */
class ActionPlan

interface TypedActionHandlerEx : TypedActionHandler {
  fun beforeExecute(editor: Editor, c: Char, context: DataContext, plan: ActionPlan)
}

class TypedAction {
  private var customHandler: TypedActionHandler? = null

  /** The head of the chain; built from the extensions on first use. */
  val handler: TypedActionHandler
    get() = customHandler ?: buildChain().also { customHandler = it }

  fun actionPerformed(editor: Editor, charTyped: Char, dataContext: DataContext) {
    ApplicationManager.getApplication().messageBus.syncPublisher(com.intellij.openapi.actionSystem.ex.AnActionListener.TOPIC)
      .beforeEditorTyping(charTyped, dataContext)
    val head = handler
    if (head is TypedActionHandlerEx) head.beforeExecute(editor, charTyped, dataContext, ActionPlan())
    CommandProcessor.getInstance().executeCommand(editor.project, {
      ApplicationManager.getApplication().runWriteAction(Runnable { head.execute(editor, charTyped, dataContext) })
    }, "Typing", null)
  }

  private fun buildChain(): TypedActionHandler {
    val point = Extensions.getRootArea().getExtensionPoint<Any>(RAW_HANDLER_EP)
    val declared = point.pluginDescriptor?.extensions.orEmpty().filter { it.epName == RAW_HANDLER_EP }
    return declared.fold(DefaultTypedHandler() as TypedActionHandler) { next, e ->
      val cls = Class.forName(e.attributes["implementationClass"] ?: error("$RAW_HANDLER_EP extension names no class"))
      cls.getConstructor(TypedActionHandler::class.java).newInstance(next) as TypedActionHandler
    }
  }

  companion object {
    private const val RAW_HANDLER_EP = "com.intellij.rawEditorTypedHandler"
  }
}

/** The host's own handler: delegates first (the plug-ins', then the host's auto-popup), then the char replaces the selection. */
private class DefaultTypedHandler : TypedActionHandler {
  override fun execute(editor: Editor, charTyped: Char, dataContext: DataContext) {
    val project = editor.project
    val file = project?.let { PsiDocumentManager.getInstance(it).getPsiFile(editor.document) }
    if (project != null && file != null) {
      val delegates = TypedHandlerDelegate.EP_NAME.extensionList
      for (delegate in delegates + com.intellij.codeInsight.editorActions.CompletionAutoPopupHandler()) {
        if (delegate.checkAutoPopup(charTyped, project, editor, file) == TypedHandlerDelegate.Result.STOP) break
      }
      for (delegate in delegates) {
        if (delegate.beforeSelectionRemoved(charTyped, project, editor, file) == TypedHandlerDelegate.Result.STOP) return
      }
    }
    EditorModificationUtil.deleteSelectedText(editor)
    EditorModificationUtil.insertStringAtCaret(editor, charTyped.toString(), true, true)
  }
}

abstract class EditorActionManager {
  abstract val typedAction: TypedAction

  companion object {
    private val instance = object : EditorActionManager() {
      override val typedAction = TypedAction()
    }
    @JvmStatic fun getInstance(): EditorActionManager = instance
  }
}
