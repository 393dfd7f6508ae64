package example

import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.lookup.impl.LookupImpl
import com.intellij.idea.IdeHost
import com.intellij.lang.Language
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.extensions.Extensions
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.codeStyle.lineIndent.LineIndentProvider
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.adviseNotNull
import com.jetbrains.rdclient.completion.FrontendCompletionHost
import com.jetbrains.rdclient.document.getTextControlId
import com.jetbrains.rdclient.editorActions.CustomTypingSessionPolicy
import com.jetbrains.rdclient.editorActions.FrontendDummyLineIndentProvider
import com.jetbrains.rdclient.editors.LastFocusedEditorSuppressor
import com.jetbrains.rider.model.ActionOperation
import com.jetbrains.rider.model.typingAssistModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.awt.datatransfer.DataFlavor

/** Typing, editor actions, completion and live templates through the example's start. */
class TypingAndCompletionTest : StartTestBase() {
  private val typing get() = backend.typing
  private val actions get() = backend.actions
  private val idA get() = onEdt { editorA.getTextControlId()!! }
  private val docA get() = idA.documentId

  private fun type(text: String, editor: Editor = editorA) = onEdt { (editor as EditorImpl).type(text) }
  private fun caret(offset: Int, editor: Editor = editorA) = onEdt { editor.caretModel.moveToOffset(offset) }
  private fun edit(action: () -> Unit) = onEdt { WriteCommandAction.runWriteCommandAction(project) { action() } }
  private fun firstLine(editor: Editor = editorA) = onEdt { editor.document.text.lineSequence().first() }
  private fun restart(vararg keys: String) {
    IdeHost.exit()
    startProgram(keys.associateWith { true })
  }

  private fun perform(id: String, editor: Editor = editorA) = onEdt {
    val action = ActionManager.getInstance().getAction(id)!!
    val context = (editor as EditorImpl).dataContext
    ActionUtil.performActionDumbAwareWithCallbacks(action, AnActionEvent.createFromAnAction(action, null, "unknown", context), context)
  }

  private fun focus(editor: Editor) = onEdt {
    FileEditorManager.getInstance(project).openTextEditor(OpenFileDescriptor(project, FileDocumentManager.getInstance().getFile(editor.document)!!), true)
  }

  private fun clipboard() = onEdt { CopyPasteManager.getInstance().contents!!.getTransferData(DataFlavor.stringFlavor) }

  @Test
  fun `T1 typed chars go to the backend's typing assist`() {
    caret(0)
    type("a")
    assertEquals(listOf('a'), typing.readonlyTyped.map { it.char })
    assertEquals("aline 1", firstLine())
    typing.onEmulateType = { typing.edit(docA, 1, "", "()") }
    type("(")
    assertEquals("a()line 1", firstLine())
    assertTrue(typing.emulated.single().timestamp > typing.readonlyTyped.single().timestamp)
  }

  @Test
  fun `T3 editor actions go to the backend where eligible, in typing sessions when on`() {
    restart("rdclient.backend.actionHandlers")
    edit { editorA.document.insertString(0, "(a") }
    caret(1)
    perform("EditorBackSpace")
    assertEquals(listOf("EditorBackSpace"), actions.executed.map { it.actionId })
    assertEquals("(aline 1", firstLine())
    caret(2)
    perform("EditorBackSpace")
    assertEquals("(line 1", firstLine())
    assertEquals(1, actions.executed.size)

    restart("rdclient.backend.actionHandlers", "rdclient.typingSessions")
    caret(0)
    typing.onOperation = { state, operation -> typing.edit(docA, 0, "", "\n"); typing.ack(state, operation.timestamp) }
    val sessions = backend.solutionModel.solutions.values.last().typingAssistModel.sessions
    var sessionsAtTab = -1
    backend.actionsModel.execute.adviseNotNull(Lifetime.Eternal) { sessionsAtTab = sessions.size }
    val afterEnter = onEdt {
      perform("EditorEnter")
      editorA.document.text.take(7).also { perform("EditorTab") }
    }
    assertEquals("\nline 1", afterEnter)
    val operation = typing.operations.single() as ActionOperation
    assertEquals("EditorEnter" to idA, operation.actionId to operation.editorId)
    assertEquals(listOf("EditorTab"), actions.executed.map { it.actionId })
    assertEquals(0, sessionsAtTab)
    assertEquals("\nline 1", onEdt { editorA.document.text.take(7) })
  }

  @Test
  fun `T4 Escape ends completion and hides the lookup, then runs locally`() {
    onEdt { FrontendCompletionHost.getInstance(project).startSession(idA, CompletionType.BASIC, 1, false) }
    val lookup = onEdt { LookupImpl(project, editorA, emptyList()).also { it.show() } }
    onEdt { editorA.selectionModel.setSelection(0, 4) }
    perform("EditorEscape")
    assertNull(typing.completionModel.session.value)
    assertTrue(lookup.isLookupDisposed)
    assertFalse(onEdt { editorA.selectionModel.hasSelection() })
  }

  @Test
  fun `T5 copy and cut fire the backend's clipboard handler after the held changes`() {
    restart("rdclient.backend.actionHandlers")
    focus(editorA)
    onEdt { LastFocusedEditorSuppressor.getInstance(project).suppressForLastFocusedEditorChanges(Lifetime.Eternal, "test") }
    edit { editorA.document.insertString(0, "x") }
    var backendText: String? = null
    backend.actionsModel.copyOrCutHandler.advise(Lifetime.Eternal) { backendText = backend.documentText(docA)!!.take(7) }
    onEdt { editorA.selectionModel.setSelection(1, 5) }
    perform("EditorCopy")
    assertEquals(listOf("EditorCopy"), typing.clipboardRequests.map { it.actionId })
    assertEquals("xline 1" to "line", backendText to clipboard())
    perform("EditorCut")
    assertEquals(listOf("EditorCopy", "EditorCut"), typing.clipboardRequests.map { it.actionId })
    assertEquals("x 1" to "x 1", firstLine() to backend.documentText(docA)!!.lineSequence().first())

    Registry.setValue("rdclient.backend.actionHandlers", false)
    onEdt { editorA.selectionModel.setSelection(0, 1) }
    perform("EditorCopy")
    assertEquals(2 to "x", typing.clipboardRequests.size to clipboard())
  }

  @Test
  fun `T6 a typing policy keeps typing local, the line indent provider adjusts nothing`() {
    Registry.setValue("rdclient.backend.actionHandlers", true)
    onEdt {
      Extensions.getRootArea().getExtensionPoint<CustomTypingSessionPolicy>("com.intellij.rdclient.typingPolicy")
        .registerExtension(object : CustomTypingSessionPolicy { override fun forceDisable() = true })
    }
    caret(0)
    type("(")
    perform("EditorBackSpace")
    type("(")
    assertEquals("(line 1", firstLine())
    assertTrue(typing.emulated.isEmpty() && typing.readonlyTyped.isEmpty() && actions.executed.isEmpty())

    val provider = FrontendDummyLineIndentProvider(PlainTextLanguage)
    assertEquals(LineIndentProvider.DO_NOT_ADJUST, onEdt { provider.getLineIndent(project, editorA, null, 0) })
    assertTrue(provider.isSuitableFor(PlainTextLanguage))
    assertFalse(provider.isSuitableFor(Language("OTHER")))
  }
}
