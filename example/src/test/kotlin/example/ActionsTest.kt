/*
 * Drives actions, typed keys, clipboard copies and backend patches through the program that the
 * base class starts, and checks both sides: what the backend recorded in actions.requests and
 * actions.executed, and what editorA's document, selection and clipboard show. Each test first
 * sets how the backend will answer (actions.response, presentations, editorStates), then performs
 * an action through ActionManager with a DataContext built by context(), then waits before
 * asserting. The Registry flag rdclient.asyncActions picks the path: while it is off, delegated
 * actions go through the execute model; while it is on, they become queued requests whose answers
 * can confirm, refuse, retry or patch.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package example

import com.intellij.featureStatistics.FeatureUsageTracker
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.openapi.editor.VisualPosition
import com.jetbrains.rider.model.EditorActionModel
import com.jetbrains.rider.model.RdCallEditorActionRequest
import com.intellij.openapi.editor.impl.EditorImpl
import com.jetbrains.rd.ide.document.increment
import com.jetbrains.rdclient.document.getFirstDocumentSynchronizer
import com.jetbrains.rider.model.DocOffsetAndVirtualModel
import com.jetbrains.rider.model.RdDocumentChange
import com.jetbrains.rider.model.RdPatchResponse
import com.jetbrains.rider.model.RdRetryResponse
import com.jetbrains.rider.model.RdSelectionChange
import com.jetbrains.rider.model.RdSelectionRange
import com.jetbrains.rider.model.RdTextModificationKind
import com.jetbrains.rider.model.RdTransparentStep
import com.jetbrains.rider.model.RdTypeKeyRequest
import com.jetbrains.rider.model.SelectionVersion
import com.jetbrains.rdclient.requests.cwm.FrontendIdeGateway
import com.jetbrains.rdclient.requests.cwm.equals
import com.intellij.notification.NotificationType
import com.intellij.notification.Notifications
import com.intellij.openapi.actionSystem.ActionPopupMenu
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.ex.ActionManagerEx
import com.jetbrains.rdclient.actions.cwm.ActionTimestampModelProvider
import com.jetbrains.rdclient.actions.cwm.FrontendActionTimestampValidator
import com.jetbrains.rdclient.document.getEditorSynchronizer
import com.jetbrains.rider.model.ActionConstraintModel
import com.jetbrains.rider.model.ActionModel
import com.jetbrains.rider.model.ActionTimestampModel
import com.jetbrains.rider.model.ActionTimestampSetModel
import com.jetbrains.rider.model.AddToGroupRuleModel
import com.jetbrains.rider.model.AnchorModel
import com.jetbrains.rider.model.GroupModel
import com.jetbrains.rider.model.RdEditorVersion
import com.jetbrains.rider.model.RdScrollingRequest
import com.jetbrains.rider.model.ScrollKind
import com.jetbrains.rider.model.ScrollingInfo
import com.jetbrains.rider.model.SeparatorModel
import com.intellij.idea.IdeHost
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.Extensions
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.refactoring.rename.RenameHandler
import com.intellij.refactoring.rename.RenameHandlerRegistry
import com.jetbrains.rdclient.actions.base.BackendDelegatingAction
import com.jetbrains.rdclient.actions.base.backendUpdate
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rdclient.actions.impl.BackendRenameHandler
import com.jetbrains.rdclient.document.getTextControlId
import com.jetbrains.rider.model.EditableEntityId
import com.jetbrains.rider.model.PresentationModel
import com.jetbrains.rider.model.RdAddHistoryItemToTop
import com.jetbrains.rider.model.RdApplyPathRequest
import com.jetbrains.rider.model.RdDocumentVersion
import com.jetbrains.rider.model.RdFailureResponse
import com.jetbrains.rider.model.RdPatch
import com.jetbrains.rider.model.RdPatchStep
import com.jetbrains.rider.model.RdSuccessResponse
import com.jetbrains.rider.model.RdCallActionRequest
import com.jetbrains.rider.model.RdDataConstant
import com.jetbrains.rider.model.TextControlConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.StringSelection

/** Actions, async requests and clipboard through the example's start. */
class ActionsTest : StartTestBase() {
  /**
   * A getter, so every use reads backend.actions at that moment rather than a value captured when
   * the test object was built; A1 restarts the program midway.
   */
  private val actions get() = backend.actions
  /**
   * The entry each executed request's dataContext is expected to end with for editorA, as in
   * listOf(textControlA), or listOf(k, textControlA) in A2.
   */
  private val textControlA get() = TextControlConstant(editorA.getTextControlId())

  /** A context of [editor] (without a caret), with a.txt's PSI file when [psi]. */
  private fun context(editor: Editor?, psi: Boolean = false, constants: List<RdDataConstant>? = null) = DataContext { id ->
    when (id) {
      CommonDataKeys.PROJECT.name -> project
      CommonDataKeys.EDITOR.name -> editor
      // The PSI file always comes from editorA's document, whichever editor is passed; A1 and A7
      // set psi to reach the paths that differ when a PSI file is present, e.g. getRenameHandler
      // gives null instead of BackendRenameHandler.
      CommonDataKeys.PSI_FILE.name -> if (psi) PsiDocumentManager.getInstance(project).getPsiFile(editorA.document) else null
      "BECONTROLS_CONSTANTS" -> constants
      else -> null
    }
  }

  /**
   * Runs on the EDT; the !! makes an unknown action id fail the test at once, and "unknown" is
   * only the event's place.
   */
  private fun perform(id: String, dataContext: DataContext) = onEdt {
    val action = ActionManager.getInstance().getAction(id)!!
    ActionUtil.performActionDumbAwareWithCallbacks(action, AnActionEvent.createFromAnAction(action, null, "unknown", dataContext), dataContext)
  }

  /**
   * Each key of docs is listed both as an expected and as an updated entity, with the pair's first
   * version as expected and its second as updated, so mapOf(doc to (v to v.increment())) claims
   * one step on from v; clipboard gives the expected and updated clipboard versions, e.g. 0 to 1.
   */
  private fun patch(changes: List<RdPatchStep>, docs: Map<EditableEntityId, Pair<RdDocumentVersion, RdDocumentVersion>> = emptyMap(),
                    clipboard: Pair<Int, Int>? = null) =
    RdPatch(docs.keys.toList(), docs.values.map { it.first }, docs.keys.toList(), docs.values.map { it.second }, emptyList(), emptyList(),
            emptyList(), emptyList(), clipboard?.first, clipboard?.second, changes, null, null, null, false)

  /**
   * Takes the newest request batch, which must hold exactly one RdApplyPathRequest; single() or
   * the cast throws otherwise.
   */
  private fun sentPatch() = (actions.requests.last().single() as RdApplyPathRequest).patch

  private fun copy(text: String) = onEdt { CopyPasteManager.getInstance().setContents(StringSelection(text)) }

  private fun firstLine() = onEdt { editorA.document.text.lineSequence().first() }

  @Test
  fun `A1 delegated actions follow the call strategy`() {
    // CommentByLineComment is replaced by a BackendDelegatingAction that keeps its frontend
    // action's text; the lines after it check the same for every id in featureIds.
    val action = onEdt { ActionManager.getInstance().getAction("CommentByLineComment") }
    assertTrue(action is BackendDelegatingAction)
    assertEquals("Comment with Line Comment", action!!.templatePresentation.text)
    val wrapped = onEdt { BackendDelegatingAction.featureIds.keys.map { ActionManager.getInstance().getAction(it) as BackendDelegatingAction } }
    assertTrue(wrapped.all { it.frontendAction != null && it.templatePresentation.text == it.frontendAction!!.templatePresentation.text })
    perform("CommentByLineComment", context(editorA))
    assertEquals("//line 1", firstLine())
    onEdt { editorA.document.setReadOnly(true) }
    perform("CommentByLineComment", context(editorA))
    waitUntil { actions.executed.size == 1 && backend.actionsModel.execute.value == null }
    assertEquals(listOf(textControlA), actions.executed[0].dataContext)

    onEdt { editorA.document.setReadOnly(false) }
    // Clearing used features first lets the assert below see only this call; with a presentation
    // registered for the id and a PSI file, the call goes to the backend and records
    // codeassists.comment.line.
    FeatureUsageTracker.getInstance().usedFeatures.clear()
    actions.presentations["CommentByLineComment"] = PresentationModel(true, true, null, null)
    perform("CommentByLineComment", context(editorA, psi = true))
    waitUntil { actions.executed.size == 2 && backend.actionsModel.execute.value == null }
    assertEquals(listOf("codeassists.comment.line"), FeatureUsageTracker.getInstance().usedFeatures)
    // With no presentation left, the same call runs locally again and adds a second "//".
    actions.presentations.clear()
    perform("CommentByLineComment", context(editorA, psi = true))
    assertEquals("////line 1", firstLine())
    // While rdclient.asyncActions is off, a typed key sends no queued request.
    onEdt { (editorA as EditorImpl).type("t") }
    waitForBackend()
    assertTrue(actions.requests.isEmpty())

    // After a restart with rdclient.asyncActions set from the start, CommentByLineComment is left
    // unwrapped.
    IdeHost.exit()
    startProgram(mapOf("rdclient.asyncActions" to true))
    assertFalse(onEdt { ActionManager.getInstance().getAction("CommentByLineComment") } is BackendDelegatingAction)
  }

  @Test
  fun `A2 execute requests carry the data context`() {
    // An anonymous constant that must reach the backend ahead of the editor's text control; the
    // read-only document keeps CommentByLineComment from running locally, and ShowUsages, with no
    // editor, carries only k.
    val k = object : RdDataConstant() {}
    onEdt { editorA.document.setReadOnly(true) }
    perform("CommentByLineComment", context(editorA, constants = listOf(k)))
    perform("ShowUsages", context(null, constants = listOf(k)))
    waitUntil { actions.executed.size == 2 }
    assertEquals(listOf(listOf(k, textControlA), listOf(k)), actions.executed.map { it.dataContext })
  }

  @Test
  fun `A7 rename goes to the backend unless a handler takes it`() {
    // Without a PSI file, the rename goes to the backend as an executed action and the registry
    // offers BackendRenameHandler; with a.txt's PSI file, it offers no handler.
    perform("RenameElement", context(editorA))
    waitUntil { actions.executed.size == 1 }
    assertEquals("RenameElement", actions.executed[0].actionId)
    assertEquals(listOf(textControlA), actions.executed[0].dataContext)
    val registry = RenameHandlerRegistry.getInstance()
    assertTrue(onEdt { registry.getRenameHandler(context(editorA)) } is BackendRenameHandler)
    assertNull(onEdt { registry.getRenameHandler(context(editorA, psi = true)) })

    // Once rdclient.asyncActions is on, the same rename becomes a queued RdCallActionRequest
    // instead of an executed action.
    Registry.setValue("rdclient.asyncActions", true)
    perform("RenameElement", context(editorA))
    waitUntil { actions.requests.size == 1 }
    assertEquals("RenameElement", (actions.requests[0].single() as RdCallActionRequest).actionId)

    val priority = object : RenameHandler {
      override fun isRenaming(dataContext: DataContext) = true
      override fun invoke(project: Project, editor: Editor?, file: PsiFile?, dataContext: DataContext?) {}
      override fun invoke(project: Project, elements: Array<PsiElement>, dataContext: DataContext?) {}
    }
    // A handler on the priority extension point that claims every context wins over
    // BackendRenameHandler.
    Extensions.getRootArea().getExtensionPoint<RenameHandler>("com.intellij.rdclient.priorityRenameHandler").registerExtension(priority)
    assertSame(priority, onEdt { registry.getRenameHandler(context(editorA)) })
  }

  @Test
  fun `A6 clipboard changes go both ways`() {
    // A local copy sends one patch holding the history item and moves the clipboard version from
    // -1 to 0.
    copy("abc")
    waitUntil { actions.requests.size == 1 }
    assertEquals(listOf(RdAddHistoryItemToTop("abc")), sentPatch().changes)
    assertEquals(-1 to 0, sentPatch().expectedClipboardVersion to sentPatch().updatedClipboardVersion)
    // A backend patch from clipboard version 0 to 1 sets the local clipboard and sends nothing
    // back, so the request count stays at one.
    actions.sendPatch(patch(listOf(RdAddHistoryItemToTop("xyz")), clipboard = 0 to 1))
    waitForBackend()
    assertEquals("xyz", onEdt { CopyPasteManager.getInstance().contents!!.getTransferData(DataFlavor.stringFlavor) })
    assertEquals(1, actions.requests.size)

    // The refused copy of "def" does not advance the clipboard version: the next copy, "ghi", is
    // sent from 1 to 2, one step past the backend's own patch.
    actions.response = { RdFailureResponse(it.requestId, "refused") }
    copy("def")
    waitForBackend()
    actions.response = { RdSuccessResponse(it.requestId) }
    copy("ghi")
    waitUntil { actions.requests.size == 3 }
    assertEquals(1 to 2, sentPatch().expectedClipboardVersion to sentPatch().updatedClipboardVersion)
  }

  @Test
  fun `A3 backend-registered actions update and run through the queue`() {
    Registry.setValue("rdclient.asyncActions", true)
    // Z is anchored after X inside G, so G's children come out as X, Z, the separator (which has
    // no id, hence null), then Y.
    val x = ActionModel("X", "Run X", null, null, emptyList())
    actions.registerActions(listOf(GroupModel("G", "G", null, null, true, listOf(x, SeparatorModel(null), ActionModel("Y", "Y", null, null, emptyList())), emptyList()),
                                   ActionModel("Z", "Z", null, null, listOf(AddToGroupRuleModel("G", ActionConstraintModel(AnchorModel.After, "X"))))))
    waitForBackend()
    val manager = onEdt { ActionManager.getInstance() }
    val group = manager.getAction("G") as DefaultActionGroup
    assertEquals(listOf("X", "Z", null, "Y"), group.getChildren(null).map { manager.getId(it) })
    assertEquals("Run X", (manager.getAction("X") as BackendDelegatingAction).templatePresentation.text)

    actions.presentations["X"] = PresentationModel(false, false, null, "Run X now")
    /** The presentation of an update at EditorPopup, and whether it was enabled at once. */
    val update = { onEdt { AnActionEvent.createFromAnAction(manager.getAction("X")!!, null, "EditorPopup", context(editorA)).also { manager.getAction("X")!!.update(it) }.presentation.let { it to it.isEnabled } } }
    // An update at EditorPopup is enabled at once, and the same presentation object is changed
    // when the backend answers.
    val (first, enabledAtOnce) = update()
    assertTrue(enabledAtOnce)
    waitForBackend()
    assertEquals(listOf(false, true, "Run X now"), listOf(first.isEnabled, first.isVisible, first.text))
    // Later updates are no longer enabled at once until the EditorPopup menu is released.
    assertFalse(update().second)
    onEdt { ActionManagerEx.getInstanceEx().firePopupMenuReleased(ActionPopupMenu { "EditorPopup" }) }
    assertTrue(update().second)
    // A blocking update logs no error.
    val errors = collectErrors()
    // backendUpdate is called directly here as the blocking form; the errors collected from the
    // line above must stay empty.
    onEdt { backendUpdate(IdeBackend.getInstance(project), "X", AnActionEvent.createFromAnAction(manager.getAction("X")!!, null, "EditorPopup", context(editorA))) }
    assertEquals(emptyList<String>(), errors().map { it.renderedMessage })

    // With no response set, the request for X stays unanswered until respond() is called further
    // down, and unregistering X removes it from ActionManager.
    actions.response = null
    perform("X", context(editorA))
    waitUntil { actions.requests.size == 1 }
    assertEquals("X", (actions.requests[0].single() as RdCallActionRequest).actionId)
    actions.unregisterActions(listOf("X"))
    waitForBackend()
    assertNull(onEdt { manager.getAction("X") })

    // Registers a timestamp provider that ties every action to editorA and a validator that
    // rejects every timestamp set, so the next call of X ends in the error notification asserted
    // below.
    val idA = editorA.getTextControlId()!!
    val stamp = object : ActionTimestampModel() {}
    project.extensionArea.getExtensionPoint<ActionTimestampModelProvider>("com.intellij.rdclient.actionTimestampProvider").registerExtension(
      object : ActionTimestampModelProvider(project) {
        override fun createTimestampModel(actionId: String, dataContext: DataContext) = stamp
        override fun getAffectedEditors(timestampModel: ActionTimestampModel) = listOf(idA)
        override fun getAffectedDocuments(timestampModel: ActionTimestampModel) = emptyList<EditableEntityId>()
      })
    project.extensionArea.getExtensionPoint<FrontendActionTimestampValidator>("com.intellij.rdclient.actionTimestampValidator").registerExtension(
      object : FrontendActionTimestampValidator(project) {
        override fun validate(frontendActionId: String, requestSet: ActionTimestampSetModel, actualSet: ActionTimestampSetModel) = false
      })
    // Answers the earlier pending X request before X is registered again.
    actions.respond(listOf(RdSuccessResponse(actions.requests[0].single().requestId)))
    actions.registerActions(listOf(x))
    waitForBackend()
    perform("X", context(editorA))
    waitUntil { actions.requests.size == 2 }
    val version = onEdt { editorA.getEditorSynchronizer()!!.version as RdEditorVersion }
    // A scrolling patch on editorA at its current editor version; after it, the validator's
    // refusal shows as an error notification.
    actions.sendPatch(RdPatch(emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), listOf(idA),
                              listOf(version), null, null, listOf(RdScrollingRequest(idA, ScrollingInfo(0, ScrollKind.Center))), null, null, null, false))
    waitForBackend()
    val notification = Notifications.Bus.notified.last().first
    assertEquals(NotificationType.ERROR to "'Run X' action was cancelled. Focus was most likely changed.", notification.type to notification.content)
    val now = documentVersion()
    actions.editorStates = patch(listOf(RdDocumentChange(idA.documentId, 0, "", "recovered", RdTextModificationKind.Reset)), mapOf(idA.documentId to (now to now.increment())))
    actions.respond(listOf(RdSuccessResponse(actions.requests[1].single().requestId)))
    waitForBackend()
    assertEquals("line 1", firstLine())
  }

  /**
   * The document synchronizer's version, which patches are based on.
   */
  private fun documentVersion() = onEdt { editorA.document.getFirstDocumentSynchronizer(project)!!.version }
  /**
   * A selection range on plain offsets, with both virtual columns at 0.
   */
  private fun range(start: Int, end: Int) = RdSelectionRange(DocOffsetAndVirtualModel(start, 0), DocOffsetAndVirtualModel(end, 0))

  @Test
  fun `A4 typed chars go through the queue and backend patches apply`() {
    Registry.setValue("rdclient.asyncActions", true)
    val a = editorA as EditorImpl
    val idA = editorA.getTextControlId()!!
    val docA = idA.documentId
    val shown = onEdt { a.type("x"); firstLine().also { a.type("yz") } }
    assertEquals("xline 1", shown)
    waitUntil { actions.requests.size == 2 }
    assertEquals(listOf(listOf('x'), listOf('y', 'z')), actions.requests.map { batch -> batch.map { (it as RdTypeKeyRequest).char } })
    assertEquals(idA, (actions.requests[0][0] as RdTypeKeyRequest).editorId)
    assertEquals("line 1", backend.documentText(docA)!!.lines().first())
    assertTrue(backend.typing.readonlyTyped.isEmpty() && backend.typing.emulated.isEmpty())

    // Earlier requests are settled first; the refusal then removes "q" locally again.
    waitForBackend()
    actions.response = { RdFailureResponse(it.requestId, "refused") }
    onEdt { a.type("q") }
    waitUntil { firstLine() == "xyzline 1" }
    // A busy answer also drops "r"; the count reaches five, one more than the four batches typed
    // so far.
    actions.response = { RdRetryResponse(it.requestId, "busy") }
    onEdt { a.type("r") }
    waitUntil { actions.requests.size == 5 && firstLine() == "xyzline 1" }

    // before is taken here, so the patch answering "s" expects this version; it inserts "W" at
    // offset 3 and "s" itself is not kept, giving "xyzWline 1".
    val before = documentVersion()
    actions.response = { RdPatchResponse(it.requestId, patch(listOf(RdDocumentChange(docA, 3, "", "W", RdTextModificationKind.Insert)), mapOf(docA to (before to before.increment())))) }
    onEdt { a.type("s") }
    waitUntil { firstLine() == "xyzWline 1" }

    val current = documentVersion()
    actions.sendPatch(patch(listOf(RdDocumentChange(docA, 0, "", "hello", RdTextModificationKind.Insert), RdSelectionChange(idA, range(4, 4), range(0, 5)),
                                   RdScrollingRequest(idA, ScrollingInfo(onEdt { editorA.document.getLineStartOffset(40) }, ScrollKind.Center))),
                            mapOf(docA to (current to current.increment()))))
    waitForBackend()
    assertEquals(listOf("helloxyzWline 1", "0..5", "true"), onEdt { listOf(firstLine(), "${editorA.selectionModel.selectionStart}..${editorA.selectionModel.selectionEnd}", "${editorA.scrollingModel.visibleArea.y > 0}") })

    // A caret step and a selection step, each the patch the frontend builds for its own same move.
    actions.response = { RdSuccessResponse(it.requestId) }
    // Each pass records the patch that executeBulkUpdate builds for a local move and the selection
    // that move left, resets, then replays that patch as if it came from the backend, rebased onto
    // the current editor version.
    val gateway = project.getService(FrontendIdeGateway::class.java)
    fun editorVersion() = onEdt { editorA.getEditorSynchronizer()!!.version as RdEditorVersion }
    fun reset() = onEdt { editorA.selectionModel.removeSelection(); editorA.caretModel.moveToOffset(0) }
    fun selection() = onEdt { listOf(editorA.selectionModel.selectionStart, editorA.selectionModel.selectionEnd, editorA.caretModel.offset) }
    for (move in listOf({ editorA.caretModel.moveToOffset(2) }, { editorA.selectionModel.setSelection(1, 3); editorA.caretModel.moveToOffset(3) })) {
      reset()
      val own = onEdt { gateway.executeBulkUpdate(editorA, move)!! }
      val moved = selection()
      reset()
      val v = editorVersion()
      // The updated master version keeps the patch's own step: if own goes from 5 to 6 and v is 8,
      // updated is 8 + 6 - 5 = 9.
      val updated = SelectionVersion(v.masterVersion + own.updatedEditorVersions[0].masterVersion - own.expectedEditorVersions[0].masterVersion, 0)
      actions.sendPatch(own.copy(expectedEditorVersions = listOf(v), updatedEditorVersions = listOf(updated)))
      waitForBackend()
      assertEquals(listOf(updated, moved, "helloxyzWline 1"), listOf(editorVersion(), selection(), firstLine()))
    }
    // Typing after the moves is still queued as a single 't' request.
    onEdt { a.type("t") }
    waitUntil { (actions.requests.last().singleOrNull() as? RdTypeKeyRequest)?.char == 't' }

    // This patch expects the stale version before; the document ends as editorStates' reset text,
    // "state\n", with no "old" in it.
    val now = documentVersion()
    actions.editorStates = patch(listOf(RdDocumentChange(docA, 0, "", "state\n", RdTextModificationKind.Reset)), mapOf(docA to (now to now.increment())))
    actions.sendPatch(patch(listOf(RdDocumentChange(docA, 0, "", "old", RdTextModificationKind.Insert)), mapOf(docA to (before to before.increment()))))
    waitForBackend()
    waitUntil { onEdt { editorA.document.text } == "state\n" }
    // Patches that differ only in transparent steps are equal.
    val step = RdDocumentChange(docA, 0, "", "a", RdTextModificationKind.Insert)
    val speculated: RdPatch? = patch(listOf(step))
    // Uses the imported infix equals; the RdTransparentStep at the end makes no difference, but an
    // empty step list does.
    assertTrue(speculated equals patch(listOf(step, object : RdTransparentStep() {})))
    assertFalse(speculated equals patch(emptyList()))

    // With rdclient.asyncActions off again, the typed "o" reaches backend.typing.readonlyTyped and
    // the request count does not grow.
    Registry.setValue("rdclient.asyncActions", false)
    val sent = actions.requests.size
    onEdt { a.type("o") }
    waitForBackend()
    assertEquals(listOf('o') to sent, backend.typing.readonlyTyped.map { it.char } to actions.requests.size)
  }

  @Test
  fun `A5 decorated editor actions run locally and on the backend`() {
    Registry.setValue("rdclient.asyncActions", true)
    val idA = editorA.getTextControlId()!!
    // EditorBackSpace is registered with the last flag true and EditorDelete with false: the first
    // runs locally and also sends an RdCallEditorActionRequest, the second sends only a plain
    // RdCallActionRequest and leaves the text alone.
    actions.registerActions(listOf(EditorActionModel("EditorBackSpace", null, null, null, emptyList(), true),
                                   EditorActionModel("EditorDelete", null, null, null, emptyList(), false)))
    waitForBackend()
    onEdt { editorA.caretModel.moveToOffset(5) }
    perform("EditorBackSpace", context(editorA))
    assertEquals("line1", firstLine())
    waitUntil { actions.requests.size == 1 }
    (actions.requests[0].single() as RdCallEditorActionRequest).let { assertEquals("EditorBackSpace" to idA, it.actionId to it.editorId) }

    perform("EditorDelete", context(editorA))
    waitUntil { actions.requests.size == 2 }
    assertEquals("EditorDelete", (actions.requests[1].single() as RdCallActionRequest).actionId)
    assertEquals("line1", firstLine())
    onEdt { editorA.caretModel.addCaret(VisualPosition(1, 0)) }
    perform("EditorDelete", context(editorA))
    assertEquals(listOf("line", "ine 2"), onEdt { editorA.document.text.lines().take(2) })

    // While a live template runs, the typed "k" is inserted locally and sends no request, so the
    // count stays at two.
    onEdt {
      editorA.caretModel.removeSecondaryCarets()
      val template = TemplateManager.getInstance(project).createTemplate("t", "g", "\$V\$")
      template.addVariable("V", null, null, true, false)
      TemplateManager.getInstance(project).startTemplate(editorA, "", template)
      (editorA as EditorImpl).type("k")
    }
    waitForBackend()
    assertEquals(2, actions.requests.size)
    assertEquals("linek", firstLine())
  }
}
