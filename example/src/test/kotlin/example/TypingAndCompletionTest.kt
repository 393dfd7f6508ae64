/*
 * Drives typing, editor actions, the clipboard, completion and live templates through the started
 * program, and checks the editor text against what the backend recorded: typed and emulated chars,
 * typing-session operations, acks and rollbacks, executed actions, clipboard requests and
 * completed items. Features are switched on per test by restart, which exits the host and starts
 * on a new project with the given registry keys set to true. backend.send runs a block on the
 * backend, and tests wait with waitForBackend or waitUntil before asserting, because protocol
 * traffic arrives later than local edits. Completion tests use c.xyz because its type was given to
 * the backend.
 */
package example

import com.intellij.codeInsight.AutoPopupController
import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupManager
import com.intellij.codeInsight.template.impl.TemplateManagerImpl
import com.intellij.openapi.editor.colors.CodeInsightColors
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.impl.DocumentMarkupModel
import com.intellij.openapi.editor.markup.TextAttributes
import com.jetbrains.rdclient.testFramework.withAutopopup
import com.jetbrains.ide.model.highlighterRegistration.HighlighterKind
import com.jetbrains.ide.model.highlighterRegistration.HighlighterProperties
import com.jetbrains.ide.model.highlighterRegistration.IdeaHighlightInfoType
import com.jetbrains.ide.model.highlighterRegistration.IdeaTextAttributesKey
import com.jetbrains.rdclient.completion.CustomLookupHost
import com.jetbrains.rdclient.completion.FrontendAutoPopupController
import com.jetbrains.rdclient.document.FrontendDocumentSynchronizer
import com.jetbrains.rdclient.document.getFirstDocumentSynchronizer
import com.jetbrains.rider.model.CompletionItem
import com.jetbrains.rider.model.DefaultHighlighterModel
import com.jetbrains.rider.model.LiveTemplateInitialDataModel
import com.jetbrains.rider.model.LiveTemplateLookupFocusBehaviour
import com.jetbrains.rider.model.LiveTemplateMacroArgModel
import com.jetbrains.rider.model.LiveTemplateMacroModel
import com.jetbrains.rider.model.LiveTemplateVariableModel
import com.jetbrains.rider.model.LiveTemplateVariableRangeModel
import com.jetbrains.rider.model.RdCompletionType
import com.jetbrains.rider.model.RdLiveTemplateExpansion
import com.jetbrains.rider.model.RdPatch
import com.jetbrains.rider.model.ScoringHint
import com.jetbrains.rider.model.TemplateHint
import com.jetbrains.rider.model.TypeOperation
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
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdclient.template.FrontendLiveTemplateHost
import com.jetbrains.rider.model.RdCompletionSession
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
  /**
   * Read on the UI thread on each use; docA is its document id, which the backend's edits and text
   * lookups use.
   */
  private val idA get() = onEdt { editorA.getTextControlId()!! }
  private val docA get() = idA.documentId

  /**
   * EditorImpl.type types the way a user does, so the typed handlers and the backend's typing
   * assist see the chars, unlike the document inserts of edit.
   */
  private fun type(text: String, editor: Editor = editorA) = onEdt { (editor as EditorImpl).type(text) }
  private fun caret(offset: Int, editor: Editor = editorA) = onEdt { editor.caretModel.moveToOffset(offset) }
  /**
   * Changes made this way are plain document edits and are not recorded as typed chars.
   */
  private fun edit(action: () -> Unit) = onEdt { WriteCommandAction.runWriteCommandAction(project) { action() } }
  /**
   * Only the first line changes in these tests; the lines of a.txt after it stay the same.
   */
  private fun firstLine(editor: Editor = editorA) = onEdt { editor.document.text.lineSequence().first() }
  /**
   * Every key given is set to true; keys not given keep their defaults.
   */
  private fun restart(vararg keys: String) {
    IdeHost.exit()
    startProgram(keys.associateWith { true })
  }

  /**
   * Runs the action with the editor's data context, as a keystroke in that editor would.
   */
  private fun perform(id: String, editor: Editor = editorA) = onEdt {
    val action = ActionManager.getInstance().getAction(id)!!
    val context = (editor as EditorImpl).dataContext
    ActionUtil.performActionDumbAwareWithCallbacks(action, AnActionEvent.createFromAnAction(action, null, "unknown", context), context)
  }

  /**
   * Reopens the editor's file with focus, so it becomes the last focused editor.
   */
  private fun focus(editor: Editor) = onEdt {
    FileEditorManager.getInstance(project).openTextEditor(OpenFileDescriptor(project, FileDocumentManager.getInstance().getFile(editor.document)!!), true)
  }

  /** Opens c.xyz, a file of a type the IDE doesn't know, focused; the start gave its type to the backend. */
  private fun activeLookup(editor: Editor) = onEdt { LookupManager.getActiveLookup(editor) as LookupImpl? }

  /** Types [prefix] into [editor], the backend answers with [items]; returns the lookup shown. */
  private fun complete(editor: Editor, prefix: String, vararg items: CompletionItem): LookupImpl {
    // Ends any earlier session and waits for that to arrive, so the typing below starts a new
    // session.
    typing.endSession()
    waitForBackend()
    // Without withAutopopup, an auto-popup session shows no lookup in unit-test mode.
    return withAutopopup {
      type(prefix, editor)
      // The items are sent after typing, since typing is what starts the session.
      typing.sendItems(*items)
      typing.completeSession()
      // The lookup is shown through invokeLater, so it has to be waited for.
      waitUntil { activeLookup(editor) != null }
      activeLookup(editor)!!
    }
  }

  /**
   * Fails with a null pointer if the clipboard holds nothing.
   */
  private fun clipboard() = onEdt { CopyPasteManager.getInstance().contents!!.getTransferData(DataFlavor.stringFlavor) }

  @Test
  fun `T1 typed chars go to the backend's typing assist`() {
    caret(0)
    type("a")
    assertEquals(listOf('a'), typing.readonlyTyped.map { it.char })
    assertEquals("aline 1", firstLine())
    // The backend answers the emulated '(' by inserting "()" at offset 1, right after the typed
    // 'a'.
    typing.onEmulateType = { typing.edit(docA, 1, "", "()") }
    type("(")
    // The '(' is not also inserted locally: the line holds only the backend's "()".
    assertEquals("a()line 1", firstLine())
    // Emulation happens after the readonly notification of the earlier 'a'.
    assertTrue(typing.emulated.single().timestamp > typing.readonlyTyped.single().timestamp)
  }

  @Test
  fun `T2 typing sessions commit the backend's version on its ack, keep the local one on its close`() {
    restart("rdclient.typingSessions")
    caret(0)
    type("(")
    // With typing sessions the '(' shows locally at once, before the backend answers.
    assertEquals("(line 1", firstLine())
    val first = typing.operations.single() as TypeOperation
    assertEquals('(', first.typedKey.char)
    backend.send { typing.edit(docA, 0, "", "()"); typing.sessions.single().ack.fire(first.timestamp) }
    waitUntil { firstLine() == "()line 1" }
    val sessions = backend.solutionModel.solutions.values.last().typingAssistModel.sessions
    // The acked session is gone.
    assertTrue(sessions.isEmpty())

    caret(1)
    type("[{")
    // "[{" gives two operations; only the first one is acked next.
    val (open, next) = typing.operations.drop(1)
    backend.send { typing.edit(docA, 1, "", "[]"); typing.edit(docA, 2, "", "{}"); typing.sessions.last().ack.fire(open.timestamp) }
    waitForBackend()
    // With the second operation not yet acked, the local text is kept, even though the backend
    // already has "[]{}".
    assertEquals("([{)line 1", firstLine())
    typing.ack(typing.sessions.last(), next.timestamp)
    // Acking the last operation commits the backend's version.
    waitUntil { firstLine() == "([{}])line 1" }

    caret(0)
    type("<")
    val last = typing.sessions.last()
    // The backend edits but then closes the session instead of acking it.
    backend.send { typing.edit(docA, 0, "", "<>"); last.close.fire(Unit) }
    waitUntil { typing.rollbacks == listOf(last.id) }
    // The session is rolled back; both sides end with the local '<', and the backend's "<>" is
    // dropped.
    assertEquals("<([{}])line 1" to "<([{}])line 1", firstLine() to backend.documentText(docA)!!.lineSequence().first())
  }

  @Test
  fun `T3 editor actions go to the backend where eligible, in typing sessions when on`() {
    restart("rdclient.backend.actionHandlers")
    // The text becomes "(aline 1"; the two backspaces below start at different caret positions.
    edit { editorA.document.insertString(0, "(a") }
    caret(1)
    // With the caret between '(' and 'a', Backspace goes to the backend, which makes no edit here,
    // so the text stays.
    perform("EditorBackSpace")
    assertEquals(listOf("EditorBackSpace"), actions.executed.map { it.actionId })
    assertEquals("(aline 1", firstLine())
    caret(2)
    // With the caret after 'a', Backspace runs locally: 'a' is removed and the executed count
    // stays at 1.
    perform("EditorBackSpace")
    assertEquals("(line 1", firstLine())
    assertEquals(1, actions.executed.size)

    restart("rdclient.backend.actionHandlers", "rdclient.typingSessions")
    caret(0)
    // The backend answers every session operation by inserting a newline at 0 and acking it.
    typing.onOperation = { state, operation -> typing.edit(docA, 0, "", "\n"); typing.ack(state, operation.timestamp) }
    val sessions = backend.solutionModel.solutions.values.last().typingAssistModel.sessions
    var sessionsAtTab = -1
    // Records how many typing sessions are open when the backend receives an executed action.
    backend.actionsModel.execute.adviseNotNull(Lifetime.Eternal) { sessionsAtTab = sessions.size }
    // Enter and Tab run in one UI-thread block, and the text is read between them.
    val afterEnter = onEdt {
      perform("EditorEnter")
      editorA.document.text.take(7).also { perform("EditorTab") }
    }
    // Enter's newline is already in place before Tab runs.
    assertEquals("\nline 1", afterEnter)
    val operation = typing.operations.single() as ActionOperation
    // Enter goes as a typing-session operation that carries its editor's id.
    assertEquals("EditorEnter" to idA, operation.actionId to operation.editorId)
    // Tab goes as a plain backend action, not as a session operation.
    assertEquals(listOf("EditorTab"), actions.executed.map { it.actionId })
    // The Tab action reached the backend only once Enter's session had closed.
    assertEquals(0, sessionsAtTab)
    // Tab made no change to the text.
    assertEquals("\nline 1", onEdt { editorA.document.text.take(7) })
  }

  @Test
  fun `T4 Escape ends completion and hides the lookup, then runs locally`() {
    // A backend session plus a lookup shown by hand, with "line" selected.
    onEdt { FrontendCompletionHost.getInstance(project).startSession(idA, CompletionType.BASIC, 1, false) }
    val lookup = onEdt { LookupImpl(project, editorA, emptyList()).also { it.show() } }
    onEdt { editorA.selectionModel.setSelection(0, 4) }
    perform("EditorEscape")
    // Escape ends the backend session, disposes the lookup and still runs locally, so the
    // selection is cleared too.
    assertNull(typing.completionModel.session.value)
    assertTrue(lookup.isLookupDisposed)
    assertFalse(onEdt { editorA.selectionModel.hasSelection() })
  }

  @Test
  fun `T5 copy and cut fire the backend's clipboard handler after the held changes`() {
    restart("rdclient.backend.actionHandlers")
    focus(editorA)
    // Holds changes from the last focused editor for good, so the insert below is held back.
    onEdt { LastFocusedEditorSuppressor.getInstance(project).suppressForLastFocusedEditorChanges(Lifetime.Eternal, "test") }
    edit { editorA.document.insertString(0, "x") }
    var backendText: String? = null
    // Records the backend's first seven chars at the moment the clipboard handler fires.
    backend.actionsModel.copyOrCutHandler.advise(Lifetime.Eternal) { backendText = backend.documentText(docA)!!.take(7) }
    onEdt { editorA.selectionModel.setSelection(1, 5) }
    perform("EditorCopy")
    assertEquals(listOf("EditorCopy"), typing.clipboardRequests.map { it.actionId })
    // The backend already had the held 'x' when the handler fired; the selection 1..5 copies
    // "line".
    assertEquals("xline 1" to "line", backendText to clipboard())
    perform("EditorCut")
    assertEquals(listOf("EditorCopy", "EditorCut"), typing.clipboardRequests.map { it.actionId })
    // Cut with the same selection leaves "x 1" on both sides.
    assertEquals("x 1" to "x 1", firstLine() to backend.documentText(docA)!!.lineSequence().first())

    // Switched off at run time, copy runs locally: no new request is recorded, and the clipboard
    // gets the 'x' from selection 0..1.
    Registry.setValue("rdclient.backend.actionHandlers", false)
    onEdt { editorA.selectionModel.setSelection(0, 1) }
    perform("EditorCopy")
    assertEquals(2 to "x", typing.clipboardRequests.size to clipboard())
  }

  @Test
  fun `T6 a typing policy keeps typing local, the line indent provider adjusts nothing`() {
    Registry.setValue("rdclient.backend.actionHandlers", true)
    onEdt {
      // This policy forces typing sessions off for every editor.
      Extensions.getRootArea().getExtensionPoint<CustomTypingSessionPolicy>("com.intellij.rdclient.typingPolicy")
        .registerExtension(object : CustomTypingSessionPolicy { override fun forceDisable() = true })
    }
    caret(0)
    type("(")
    perform("EditorBackSpace")
    type("(")
    assertEquals("(line 1", firstLine())
    // Typing and backspace stay local: nothing is emulated, notified as typed or executed on the
    // backend.
    assertTrue(typing.emulated.isEmpty() && typing.readonlyTyped.isEmpty() && actions.executed.isEmpty())

    val provider = FrontendDummyLineIndentProvider(PlainTextLanguage)
    // The provider never adjusts indent and suits only the language it was built for.
    assertEquals(LineIndentProvider.DO_NOT_ADJUST, onEdt { provider.getLineIndent(project, editorA, null, 0) })
    assertTrue(provider.isSuitableFor(PlainTextLanguage))
    assertFalse(provider.isSuitableFor(Language("OTHER")))
  }

  @Test
  fun `C1 backend completion items fill the lookup`() {
    val c = openXyz("\n")
    withAutopopup {
      type("fo", c)
      val session = typing.completionSessions.single()
      // Typing "fo" started one Basic auto-popup session in c's text control.
      assertEquals(Triple(RdCompletionType.Basic, true, onEdt { c.getTextControlId() }), Triple(session.type, session.isAutoPopup, session.textControlId))
      typing.sendItems(CompletionItem(1, "fooBar", priority = 3), CompletionItem(2, "format", priority = 1), CompletionItem(3, "bar"))
      // The items come in two batches; both go to the same lookup.
      typing.sendItems(CompletionItem(4, "Foo", scoringHints = listOf(ScoringHint.Blessed)))
      typing.completeSession()
      waitUntil { activeLookup(c) != null }
    }
    val lookup = activeLookup(c)!!
    // "bar" does not match the prefix "fo", and the Blessed "Foo" comes before the items with
    // priority 3 and 1.
    assertEquals(listOf("Foo", "fooBar", "format"), lookup.items.map { it.lookupString })
    // The lookup listener marks the lookup as showing backend items.
    assertEquals(true, lookup.getUserData(CustomLookupHost.BACKEND_LOOKUP))
  }

  @Test
  fun `C2 chosen items are inserted by the backend, then the completion char`() {
    val c = openXyz("\n")
    val docC = onEdt { c.getTextControlId()!!.documentId }
    // The backend appends "()" right after the completed item's text on the line.
    typing.onCompleteItem = { typing.edit(docC, it.item.shortText.length, "", "()") }
    complete(c, "fo", CompletionItem(1, "format"))
    perform("EditorChooseLookupItem", c)
    // The backend receives the chosen item with '\n' as its completion char.
    assertEquals(listOf("format" to '\n'), typing.completed.map { it.item.shortText to it.completionChar })
    assertEquals("format()", firstLine(c))

    edit { c.document.setText("\n") }
    caret(0, c)
    val lookup = complete(c, "fo", CompletionItem(1, "format"))
    onEdt { lookup.finishLookup('(') }
    // '(' goes to the backend as emulated typing, and the line ends up as "format()".
    assertEquals('(' to "format()", typing.emulated.single().char to firstLine(c))

    edit { c.document.setText("\n") }
    caret(0, c)
    complete(c, "fo", CompletionItem(1, "format"))
    perform("EditorChooseLookupItemCompleteStatement", c)
    // The complete-statement variant also adds ';'.
    assertEquals("format();", firstLine(c))

    restart("rdclient.typingSessions", "rdclient.backend.actionHandlers")
    val d = openXyz("\n")
    val docD = onEdt { d.getTextControlId()!!.documentId }
    // Inserts "()" after the six chars of "format" and acks the single typing session.
    typing.onCompleteItem = { typing.edit(docD, 6, "", "()"); typing.ack(typing.sessions.single(), it.timestamp!!) }
    complete(d, "fo", CompletionItem(1, "format", asyncBehaviorAllowed = true, speculativeInsert = "format()"))
    val sessions = backend.solutionModel.solutions.values.last().typingAssistModel.sessions
    // Choosing and reading in one UI-thread block shows "format()" inserted at once, with its
    // session still open.
    val atOnce = onEdt { perform("EditorChooseLookupItem", d); firstLine(d) to sessions.size }
    assertEquals("format()" to 1, atOnce)
    waitUntil { sessions.isEmpty() }
    assertEquals(listOf("format()", "format()"), listOf(firstLine(d), backend.documentText(docD)!!.lineSequence().first()))
    // The backend's ack matched the insert: nothing is rolled back and no operation is left.
    assertTrue(typing.rollbacks.isEmpty() && typing.operations.isEmpty())
  }

  @Test
  fun `C3 lookups vanish highlighters, hide when the backend ends an empty session, no local auto-popup`() {
    val c = openXyz("word\n")
    val idC = onEdt { c.getTextControlId()!! }
    // The backend starts a session that is not an auto-popup.
    backend.send { typing.completionModel.session.set(RdCompletionSession(idC, RdCompletionType.Basic, false, 1, backend.protocol.scheduler)) }
    typing.sendItems(CompletionItem(1, "word"))
    typing.completeSession()
    waitUntil { activeLookup(c) != null }
    onEdt { activeLookup(c)!!.hideLookup(true) }
    typing.endSession()
    type(";", c)
    // Typing ';' after the hidden lookup and ended session starts no new backend session.
    assertEquals(1, typing.completionSessions.size)

    val key = IdeaTextAttributesKey("TEST_WARNING", CodeInsightColors.WARNINGS_ATTRIBUTES.externalName)
    // The scheme entry for warnings is set to empty attributes before the backend registers its
    // kind.
    EditorColorsManager.getInstance().globalScheme.setAttributes(CodeInsightColors.WARNINGS_ATTRIBUTES, TextAttributes())
    backend.send {
      backend.highlighterRegistrationHostModel.textAttributesKeys.set(listOf(key))
      backend.highlighterRegistrationHostModel.highlighters.set(listOf(HighlighterProperties("warning", HighlighterKind.HIGHLIGHTER, key,
        IdeaHighlightInfoType("WARNING", key), "warning", false, false, false, true, false, false)))
    }
    waitUntil { backend.documentMarkup(idC.documentId) != null }
    backend.addHighlighters(backend.documentMarkup(idC.documentId)!!,
                            listOf(DefaultHighlighterModel(null, false, false, 5000, true, backend.documentVersion(idC.documentId), null, 1, "warning", 0, 4)))
    waitForBackend()
    val highlighter = onEdt { DocumentMarkupModel.forDocument(c.document, project, true).allHighlighters.single() }
    val lookup = onEdt { LookupImpl(project, c, emptyList()).also { it.show() } }
    edit { c.document.insertString(2, "x") }
    // While a lookup is shown, an edit makes the highlighter vanish.
    assertEquals(TextAttributes.ERASE_MARKER, onEdt { highlighter.getTextAttributes(null) })
    onEdt { lookup.hideLookup(true) }
    // Hiding the lookup gives it back its attributes.
    assertTrue(onEdt { highlighter.getTextAttributes(null) } != TextAttributes.ERASE_MARKER)

    onEdt { FrontendCompletionHost.getInstance(project).startSession(idC, CompletionType.BASIC, 1, false) }
    val empty = onEdt { LookupImpl(project, c, emptyList()).also { it.show() } }
    typing.endSession()
    // The backend ending a session that has no items disposes the lookup.
    waitUntil { empty.isLookupDisposed }

    onEdt {
      // A local contributor that offers "local" wherever completion runs.
      Extensions.getRootArea().getExtensionPoint<Any>("com.intellij.completion.contributor").registerExtension(object : CompletionContributor() {
        override fun fillCompletionVariants(parameters: CompletionParameters, result: CompletionResultSet) =
          result.addElement(object : LookupElement() { override fun getLookupString() = "local" })
      })
      assertTrue(AutoPopupController.getInstance(project) is FrontendAutoPopupController)
      AutoPopupController.getInstance(project).scheduleAutoPopup(c)
    }
    IdeHost.dispatchPendingEvents()
    // After the queued events have run, the frontend auto-popup controller has shown no local
    // lookup.
    assertNull(activeLookup(c))
  }

  @Test
  fun `C4 backend live templates run in the editor with backend lookups`() {
    restart("rdclient.asyncActions")
    edit { editorA.document.insertString(0, "foo Foo") }
    // The caret is at the end of "foo Foo".
    caret(7)
    // The template's data names this document version, so it matches the current text.
    val version = onEdt { (editorA.document.getFirstDocumentSynchronizer(project) as FrontendDocumentSynchronizer).version.value }
    // Each variable has one range of three chars from start, and its own value as the only lookup
    // item.
    fun variable(name: String, value: String, stop: Boolean, start: Int, macro: LiveTemplateMacroModel) = LiveTemplateVariableModel(
      name, value, stop, false, listOf(LiveTemplateVariableRangeModel(start, start + 3)), macro, listOf(value), LiveTemplateLookupFocusBehaviour.FOCUSED)
    // "name" covers 0..3 and is a stop; "Name" covers 4..7 and is filled by capitalize of name.
    val variables = listOf(variable("name", "foo", true, 0, LiveTemplateMacroModel("", emptyList())),
                           variable("Name", "Foo", false, 4, LiveTemplateMacroModel("capitalize", listOf(LiveTemplateMacroArgModel("name")))))
    typing.lookupItems = listOf("fooBar", "fooBaz")
    val template = RdLiveTemplateExpansion(LiveTemplateInitialDataModel(idA, variables, -1, version, TemplateHint.Default))
    val completing = LifetimeDefinition()
    // The template host holds templates while this lifetime lives.
    onEdt { FrontendLiveTemplateHost.getInstance(project).suppressor.suppress(completing.lifetime) }
    actions.sendPatch(RdPatch(emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyList(),
                              null, null, emptyList(), null, null, listOf(template), false))
    waitForBackend()
    // While held, the template has not started.
    assertNull(onEdt { TemplateManagerImpl.getTemplateState(editorA) })
    onEdt { completing.terminate() }
    // Ending the hold starts the template on the unchanged text, at variable 0.
    assertEquals("foo Fooline 1" to 0, firstLine() to onEdt { TemplateManagerImpl.getTemplateState(editorA)!!.currentVariableNumber })
    val snapshot = typing.lookupRequests.single()
    // The backend is asked for lookup items once, at offset 3, the end of variable 0's range.
    assertEquals(Triple(idA, 3, 0), Triple(snapshot.textControlId, snapshot.offset, snapshot.currentVariableNumber))
    assertEquals(listOf(LiveTemplateVariableRangeModel(0, 3), LiveTemplateVariableRangeModel(4, 7)), snapshot.variables.map { it.ranges.single() })
    assertEquals(listOf("fooBar", "fooBaz"), activeLookup(editorA)!!.items.map { it.lookupString })

    edit { editorA.document.replaceString(0, 3, "bar") }
    // Editing name to "bar" makes capitalize update Name to "Bar".
    waitUntil { firstLine() == "bar Barline 1" }
  }
}
