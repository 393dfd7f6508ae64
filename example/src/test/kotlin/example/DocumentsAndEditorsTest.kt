package example

import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.ui.EditorNotificationPanel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdclient.document.FrontendDocumentHost
import com.jetbrains.rdclient.document.FrontendDocumentSynchronizer
import com.jetbrains.rdclient.document.getTextControlId
import com.jetbrains.rdclient.editors.LastFocusedEditorSuppressor
import com.jetbrains.rider.model.DocOffsetAndVirtualModel
import com.jetbrains.rider.model.EditableEntityId
import com.jetbrains.rider.model.NotificationPanelCallbackHyperlinkModel
import com.jetbrains.rider.model.NotificationPanelModel
import com.jetbrains.rider.model.NotificationPanelOpenSettingsHyperlinkModel
import com.jetbrains.rider.model.ScrollKind
import com.jetbrains.rider.model.ScrollingInfo
import com.jetbrains.rider.model.SelectionRange
import com.jetbrains.rider.model.SelectionRangeWithVersion
import com.jetbrains.rider.model.SelectionVersion
import com.jetbrains.rider.model.TextControlModel
import org.junit.Test
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

class DocumentsAndEditorsTest : StartTestBase() {
  /**
   * Each read looks the id up again on the EDT, so it follows whatever text control the editor is
   * bound to at that moment; the !! fails the test if the editor has none.
   */
  private val idA get() = onEdt { editorA.getTextControlId()!! }
  private val idB get() = onEdt { editorB.getTextControlId()!! }
  /**
   * Finds the backend's text control in two steps: the document entity by the id's documentId,
   * then the control inside it by the full id. getValue throws if either is not registered.
   */
  private fun control(editor: com.intellij.openapi.editor.Editor): TextControlModel = onEdt {
    val id = editor.getTextControlId()!!
    backend.editors.documents.getValue(id.documentId).textControls.getValue(id)
  }
  /**
   * Document changes need a write action, so every test edit runs inside one, as a command on the
   * EDT.
   */
  private fun edit(action: () -> Unit) = onEdt { WriteCommandAction.runWriteCommandAction(project) { action() } }
  /**
   * Builds an empty selection with anchor and active position both at offset and virtual column 0,
   * used as a plain caret position sent from the backend.
   */
  private fun range(offset: Int) = SelectionRange(DocOffsetAndVirtualModel(offset, 0), DocOffsetAndVirtualModel(offset, 0))

  @Test
  fun `D1 local edits reach the backend, held while suppressed`() {
    val document = editorA.document
    edit { document.insertString(0, "ab"); document.deleteString(1, 2) }
    assertEquals("aline 1\n", backend.documentText(idA.documentId)!!.substring(0, 8))
    assertEquals(onEdt { document.text }, backend.documentText(idA.documentId))

    val synchronizer = onEdt { FrontendDocumentHost.getInstance(project).tryGetSynchronizer(idA.documentId) as FrontendDocumentSynchronizer }
    val suppression = LifetimeDefinition()
    // While the suppression lifetime is alive, local edits stay on the frontend: the backend still
    // starts with "aline" rather than "xaline".
    onEdt { synchronizer.suppressor.suppress(suppression) }
    edit { document.insertString(0, "x") }
    assertTrue(backend.documentText(idA.documentId)!!.startsWith("aline"))
    // Terminating the lifetime releases the held edit, after which both texts match again.
    onEdt { suppression.terminate() }
    assertEquals(onEdt { document.text }, backend.documentText(idA.documentId))
  }

  @Test
  fun `D2 backend edits apply to the document and do not come back`() {
    val entity = backend.editors.documents.getValue(idA.documentId)
    val echoed = mutableListOf<Any>()
    // Records anything the frontend pushes into the document text. The list must stay empty,
    // because changes that came from the backend are not sent back.
    entity.text.remote.advise(Lifetime.Eternal) { echoed += it }
    backend.insert(idA.documentId, 0, "X")
    backend.replace(idA.documentId, 1, "line 1", "LINE ONE")
    waitForBackend()
    assertTrue(onEdt { editorA.document.text }.startsWith("XLINE ONE\nline 2\n"))
    assertEquals(onEdt { editorA.document.text }, backend.documentText(idA.documentId))
    assertTrue(echoed.isEmpty())
  }

  @Test
  fun `D3 a document the backend opens is bound and checked for consistency`() {
    // The file on disk and the text the backend opens are the same, so the first consistency check
    // must pass.
    val file = File(project.basePath, "c.txt").apply { writeText("third\n") }
    val id = EditableEntityId("file", file.path)
    backend.openDocument(id, "third\n")
    waitUntil { FrontendDocumentHost.getInstance(project).openedDocuments.containsKey(id) }
    val document = onEdt { FileDocumentManager.getInstance().getDocument(VfsUtil.findFileByIoFile(file, false)!!)!! }
    val host = onEdt { FrontendDocumentHost.getInstance(project) }
    onEdt { host.assertIsConsistent(document) }

    val synchronizer = onEdt { host.tryGetSynchronizer(id) as FrontendDocumentSynchronizer }
    // This lifetime is never terminated, so the following edit is never sent and the two sides
    // stay apart.
    onEdt { synchronizer.suppressor.suppress(LifetimeDefinition()) }
    edit { document.insertString(0, "not sent ") }
    // The check fails with an IllegalArgumentException whose message shows both texts, backend
    // first and frontend second.
    val error = assertFailsWith<IllegalArgumentException> { onEdt { host.assertIsConsistent(document) } }
    assertTrue(error.message!!.contains("backend:<third\n>frontend:<not sent third\n>"))
  }

  @Test
  fun `D4 editors bind text controls, closing the last unregisters the document`() {
    val controlA = control(editorA)
    val idB = idB
    // Tab indices count editors per document: editor A is the first, and a second editor on the
    // same document gets 2.
    assertEquals(1, idA.tabIndex)
    assertEquals(File(project.basePath, "b.txt").path, idB.documentId.filePath)
    assertEquals(8, controlA.spaceWidth.valueOrNull)
    assertEquals(false, controlA.isReadonly.valueOrNull)
    assertNotNull(controlA.visibleRange.valueOrNull)

    val second = onEdt { EditorFactory.getInstance().createEditor(editorA.document, project) }
    val secondId = onEdt { second.getTextControlId()!! }
    assertEquals(2, secondId.tabIndex)
    onEdt { EditorFactory.getInstance().releaseEditor(second) }
    // Releasing the extra editor removes only its own text control; editor A's control stays.
    assertEquals(setOf(idA), backend.editors.documents.getValue(idA.documentId).textControls.keys)

    // b.txt is open only in editor B, so closing it removes the whole document from the backend,
    // while A's document stays.
    onEdt { FileEditorManager.getInstance(project).closeFile(VfsUtil.findFileByIoFile(File(idB.documentId.filePath), false)!!) }
    assertFalse(backend.editors.documents.containsKey(idB.documentId))
    assertTrue(backend.editors.documents.containsKey(idA.documentId))
  }

  @Test
  fun `D5 focus goes to the backend and comes from it`() {
    val manager = FileEditorManager.getInstance(project)
    val fileA = onEdt { VfsUtil.findFileByIoFile(File(idA.documentId.filePath), false)!! }
    // Opening with focus requested makes the backend's focused session point at A.
    onEdt { manager.openTextEditor(OpenFileDescriptor(project, fileA), true) }
    assertEquals(idA, backend.editors.focusedTextControlSession.value)

    // The id is read before the send block, which then only sets the captured value.
    val target = idB
    backend.send { backend.editors.focusedTextControlSession.set(target) }
    // A focus change set by the backend moves frontend focus to B and updates the last focused
    // session.
    waitUntil { manager.focusedEditor == editorB }
    assertEquals(idB, backend.editors.lastFocusedTextControlSession.value?.id)
  }

  @Test
  fun `D6 visibility follows the selected editor and the backend`() {
    val manager = FileEditorManager.getInstance(project)
    // At the start editor B is the selected one, so only its control is visible.
    assertEquals(false to true, control(editorA).isVisible.valueOrNull to control(editorB).isVisible.valueOrNull)
    val fileA = onEdt { VfsUtil.findFileByIoFile(File(idA.documentId.filePath), false)!! }
    // Opening A without focus selects it, which flips both visibility flags.
    onEdt { manager.openTextEditor(OpenFileDescriptor(project, fileA), false) }
    assertEquals(true to false, control(editorA).isVisible.valueOrNull to control(editorB).isVisible.valueOrNull)

    val focusedBefore = onEdt { manager.focusedEditor }
    val controlB = control(editorB)
    // When the backend marks B visible, B's editor is selected but keyboard focus stays where it
    // was, and A is reported as not visible.
    backend.send { controlB.isVisible.set(true) }
    waitUntil { manager.selectedTextEditor == editorB }
    assertEquals(focusedBefore, onEdt { manager.focusedEditor })
    assertEquals(false, control(editorA).isVisible.valueOrNull)
  }

  @Test
  fun `D7 editor settings come from the backend`() {
    val controlA = control(editorA)
    // All four settings are sent in one block and must all show up in A's editor settings.
    backend.send {
      controlA.tabSize.set(2)
      controlA.indentSize.set(3)
      controlA.useTab.set(true)
      controlA.rightMargin.set(80)
    }
    waitForBackend()
    val settings = editorA.settings
    assertEquals(listOf<Any>(2, 3, true, 80), onEdt {
      listOf(settings.getTabSize(project), settings.getIndentSize(project), settings.isUseTabCharacter(project), settings.getRightMargin(project))
    })
  }

  @Test
  fun `D8 selection and scrolling sync with versions`() {
    val controlA = control(editorA)
    onEdt { editorA.caretModel.moveToOffset(3) }
    // Every caret or selection change publishes a new versioned selection to the backend control.
    val first = controlA.selection.valueOrNull!!
    assertEquals(3, first.selection.activePosition.offset)
    onEdt { editorA.selectionModel.setSelection(0, 5); editorA.caretModel.moveToOffset(5) }
    val second = controlA.selection.valueOrNull!!
    // Selecting 0..5 with the caret at 5 gives anchor 0 and active position 5, with a higher
    // version than the caret-only change.
    assertEquals(0 to 5, second.selection.selectionAnchor.offset to second.selection.activePosition.offset)
    assertTrue(second.version > first.version)

    // A backend selection is applied only if its version is newer. incrementSlave on the current
    // version gives such a version, so the caret moves to 7 and the old selection is cleared.
    backend.send { controlA.selection.set(SelectionRangeWithVersion(range(7), second.version.incrementSlave())) }
    waitForBackend()
    assertEquals(7 to false, onEdt { editorA.caretModel.offset to editorA.selectionModel.hasSelection() })
    // SelectionVersion(0, 0) is older than the editor's version, so it is ignored and the caret
    // stays at 7.
    backend.send { controlA.selection.set(SelectionRangeWithVersion(range(1), SelectionVersion(0, 0))) }
    waitForBackend()
    assertEquals(7, onEdt { editorA.caretModel.offset })

    val line40 = onEdt { editorA.document.getLineStartOffset(40) }
    backend.send { controlA.scrolling.fire(ScrollingInfo(line40, ScrollKind.Center)) }
    waitForBackend()
    assertEquals(30 * editorA.lineHeight, onEdt { editorA.scrollingModel.visibleArea.y })
    val line30 = onEdt { editorA.document.getLineStartOffset(30) }
    waitUntil { controlA.visibleRange.valueOrNull?.startOffset == line30 }
  }

  @Test
  fun `D9 backend notification panels show above the editor with working links`() {
    val controlA = control(editorA)
    val callback = NotificationPanelCallbackHyperlinkModel("Do it", false)
    var clicks = 0
    // Counts clicks on the callback link, which arrive on the model's clicked signal.
    callback.clicked.advise(Lifetime.Eternal) { clicks++ }
    val openSettings = NotificationPanelOpenSettingsHyperlinkModel("preferences.editor", "Settings", false)
    // Panels are keyed by number, and key 1 is removed later to take this panel down.
    backend.send { controlA.notificationPanels[1] = NotificationPanelModel("hint", "Backend says hi", arrayOf(openSettings, callback)) }
    waitForBackend()

    val textEditor = onEdt { FileEditorManager.getInstance(project).getTextEditor(editorA)!! }
    val panel = onEdt { FileEditorManager.getInstance(project).getTopComponents(textEditor).single() as EditorNotificationPanel }
    assertEquals("Backend says hi", panel.text)
    onEdt { panel.links.single { it.text == "Do it" }.doClick() }
    assertEquals(1, clicks)
    onEdt { panel.links.single { it.text == "Settings" }.doClick() }
    // The settings link opens the configurable whose id the model names.
    assertEquals("preferences.editor", ShowSettingsUtil.getInstance().shownConfigurableIds.last())

    backend.send { controlA.notificationPanels.remove(1) }
    waitForBackend()
    // Removing the key leaves no components above the editor.
    assertTrue(onEdt { FileEditorManager.getInstance(project).getTopComponents(textEditor) }.isEmpty())
  }

  @Test
  fun `D10 the last focused editor's changes are held back until released or vetoed`() {
    val suppressor = onEdt { LastFocusedEditorSuppressor.getInstance(project) }
    // Editor B is the last focused one at the start, so it is the editor the suppressor acts on.
    assertEquals(idB, backend.editors.lastFocusedTextControlSession.value?.id)
    val backendText = backend.documentText(idB.documentId)
    val controlB = control(editorB)
    val selectionBefore = controlB.selection.valueOrNull

    // While suppression is on, both B's text edit and its caret move are held, so the backend text
    // and selection stay as before.
    assertTrue(onEdt { suppressor.suppressForLastFocusedEditorChanges(Lifetime.Eternal, "test") })
    edit { editorB.document.insertString(0, "held ") }
    onEdt { editorB.caretModel.moveToOffset(2) }
    assertEquals(backendText, backend.documentText(idB.documentId))
    assertEquals(selectionBefore, controlB.selection.valueOrNull)

    // Force release returns true and sends what was held: B's text "other file\n" now begins "held
    // other", and caret offset 2 arrives.
    assertTrue(onEdt { suppressor.forceReleaseSuppressionForLastFocusedEditor("test") })
    assertEquals("held other", backend.documentText(idB.documentId)!!.substring(0, 10))
    assertEquals(2, controlB.selection.valueOrNull!!.selection.activePosition.offset)

    // After a veto the suppressor refuses new suppression and returns false.
    onEdt { suppressor.vetoSuppression(Lifetime.Eternal, "veto") }
    assertFalse(onEdt { suppressor.suppressForLastFocusedEditorChanges(Lifetime.Eternal, "test") })
  }
}
