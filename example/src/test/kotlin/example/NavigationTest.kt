/*
 * Tests the client's navigation features against a backend model that the test itself drives: find
 * usages, usage grouping, usage highlighting, file structure, Ctrl-hover hyperlinks, show
 * implementations, quick documentation, list popups, breadcrumbs and the popup action model. Each
 * test plays the backend in one of two ways: it installs a handler on an RdCall through answer, or
 * it sets backend model properties. It then works the client side and checks what came back, often
 * through lists filled by recorded. All subscriptions made by recorded or advised on lifetime end
 * when endLifetime terminates it after each test.
 */
package example

import com.intellij.codeInsight.hint.ImplementationViewSessionFactory
import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.editor.colors.EditorColors
import com.intellij.openapi.editor.impl.DocumentMarkupModel
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiManager
import com.intellij.usageView.UsageInfo
import com.intellij.usages.UsageInfo2UsageAdapter
import com.intellij.usages.UsageViewPresentation
import com.intellij.usages.impl.UsageViewImpl
import com.intellij.usages.impl.UsageViewManager
import com.intellij.usages.rules.UsageFilteringRuleProvider
import com.jetbrains.ide.model.popups.RdPopupChoice
import com.jetbrains.ide.model.popups.RdPopupMenuItems
import com.jetbrains.ide.model.popups.RdPopupMenuModel
import com.jetbrains.ide.model.popups.RdPopupMenuModelItem
import com.jetbrains.rd.framework.RdCall
import com.jetbrains.rd.framework.set
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rdclient.breadcrumbs.RdFileBreadcrumbsCollector
import com.jetbrains.rdclient.document.getTextControlId
import com.jetbrains.rdclient.fileStructure.ProtocolFileStructureFakePsiElement
import com.jetbrains.rdclient.gotoType.ProtocolNavigationItem
import com.jetbrains.rdclient.icons.FrontendIconHost
import com.jetbrains.rdclient.intentions.PopupActionModelSnapshot
import com.jetbrains.rdclient.intentions.PopupActionModelState
import com.jetbrains.rdclient.quickDoc.FrontendQuickDocHost
import com.jetbrains.rdclient.quickDoc.QuickDocElementWithInfo
import com.jetbrains.rdclient.quickDoc.QuickDocElementWithUrl
import com.jetbrains.rdclient.showImplementations.FrontendImplementationViewSession
import com.jetbrains.rdclient.usages.FrontendHighlightUsagesHandler
import com.jetbrains.rdclient.usages.FrontendMergeableUsage
import com.jetbrains.rdclient.usages.FrontendUsage
import com.jetbrains.rdclient.usages.FrontendUsageGroupingAction
import com.jetbrains.rdclient.usages.FrontendUsageViewImpl
import com.jetbrains.rdclient.usages.boldStyle
import com.jetbrains.rdclient.usages.hintStyle
import com.jetbrains.rdclient.usages.regularStyle
import com.jetbrains.rider.model.*
import com.intellij.lang.LanguageExtension
import com.intellij.lang.PsiStructureViewFactory
import com.intellij.lang.documentation.DocumentationProvider
import com.jetbrains.rdclient.idea.IdeaBackendLanguage
import org.junit.Test
import java.awt.Cursor
import java.awt.event.ActionEvent
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import java.awt.event.MouseEvent
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue

class NavigationTest : StartTestBase() {
  /**
   * Evaluated on every access, so it reads the most recently added solution at that moment; last()
   * throws if the map is empty.
   */
  private val solution get() = backend.solutionModel.solutions.values.last()
  /**
   * Owns every advise made by this class's tests and is terminated after each test, so the lists
   * from recorded stop growing.
   */
  private val lifetime = LifetimeDefinition()

  /** The backend answers [call] with [handler]. */
  private fun <A, R> answer(call: RdCall<A, R>, handler: (A) -> R) {
    // The scheduler is set to the backend protocol's scheduler before set installs the handler, so
    // the call is served on the backend side.
    call.scheduler = backend.protocol.scheduler
    call.set(handler)
  }

  /**
   * Collects every value the source fires from now on into a copy-on-write list, which the test
   * thread can read while values are added; the subscription ends with lifetime.
   */
  private fun <T> recorded(source: com.jetbrains.rd.util.reactive.ISource<T>) = CopyOnWriteArrayList<T>().also { list -> source.advise(lifetime) { list.add(it) } }

  @org.junit.After
  fun endLifetime() = lifetime.terminate()

  /**
   * Wraps a plain string as rich text made of a single chunk.
   */
  private fun text(s: String) = RichTextModel(listOf(RichStringModel(s)))

  /**
   * Looked up on each access; the non-null assertion throws if editorA's document has no PSI file.
   */
  private val psiFileA get() = onEdt { PsiDocumentManager.getInstance(project).getPsiFile(editorA.document)!! }

  /**
   * Unfocuses editorB before focusing editorA, so that editorA is the only focused editor.
   */
  private fun focusA() = onEdt { (editorB as EditorImpl).setFocused(false); (editorA as EditorImpl).setFocused(true) }

  @Test
  fun `N1 find usages view shows a backend session, navigates and re-runs`() {
    // canReRun is set to true so that the view offers a re-run later in the test.
    val session = RdFindUsagesSession(RdUsageTargetList(emptyList())).apply { canReRun.set(true) }
    val popup = GotoSearchPopupModel()
    // The handler stores the session under 7 and also returns 7; the returned id has to match that
    // key for the view to reach the session's usages.
    answer(popup.createUsagesSession) {
      solution.findUsagesHost.sessions[7] = session
      // In "val foo = 1" the range 4..7 covers "foo"; the mergeable usage's text is split there
      // into "val ", a bold "foo" and " = 1", behind a hint-styled position prefix.
      session.usages.items.add(listOf(
        RdMergeableUsage(0, "val foo = 1", text("val foo = 1"), emptyList(), null, 4, 7, RdUsagePosition("a.txt", 1, 4, 4, 4, 7)),
        RdUsage(1, "plain", text("plain"), emptyList(), null, 10, 15)))
      7
    }
    val item = ProtocolNavigationItem(project, popup, "foo")
    val view = onEdt { UsageViewManager.getInstance(project).showUsages(arrayOf(), arrayOf(UsageInfo2UsageAdapter(UsageInfo(item))), UsageViewPresentation()) }
    // The cast fails the test at once if the manager built a view of any other type.
    view as FrontendUsageViewImpl
    val mergeable = view.usages.filterIsInstance<FrontendMergeableUsage>().single()
    assertEquals(listOf("plain"), onEdt { view.usages.filterIsInstance<FrontendUsage>().single().presentation.text.map { it.text } })
    val chunks = mergeable.presentation.text
    assertEquals(listOf("(2: 5) ", "val ", "foo", " = 1"), chunks.map { it.text })
    assertEquals(listOf(hintStyle, regularStyle, boldStyle, regularStyle), chunks.map { it.attributes })

    val navigations = recorded(session.usages.navigateTo)
    val reRuns = recorded(session.reRun)
    // Navigating sends the usage id 0 together with the flag passed to navigate.
    mergeable.navigate(true)
    assertEquals(listOf(RdUsageNavigationData(0, true)), navigations)
    // Reflects canReRun, which was set to true on the session above.
    assertTrue(view.canPerformReRun())
    view.doReRun()
    assertEquals(1, reRuns.size)
  }

  @Test
  fun `N2 usages are grouped by the backend's rules and their toggles`() {
    // The rule ids match the group keys "Directory" and "File" on the usage below; only the
    // directory rule is separable.
    val directory = RdUsageGroupingRule("Directory", "Directory", 1, isSeparable = true)
    val file = RdUsageGroupingRule("File", "File", 2, isSeparable = false)
    var selected = true
    // A toggle whose state is the local variable selected, so the test can flip it without going
    // through the UI.
    ActionManager.getInstance().registerAction("GroupByTest", object : ToggleAction() {
      override fun isSelected(e: AnActionEvent) = selected
      override fun setSelected(e: AnActionEvent, state: Boolean) { selected = state }
    })
    // Tied to the action registered above by its id, with the meaning inverted.
    val tied = RdUsageGroupingRule("Tied", "Tied", 3, isSeparable = false, groupingActionId = "GroupByTest", groupingActionInverted = true)
    solution.findUsagesHost.groupingRules.set(RdUsageGroupingRules(listOf(directory, file, tied)))
    val model = RdUsage(0, "x", text("x"), listOf(RdUsageGroup("Directory", "src\\main"), RdUsageGroup("File", "src\\main\\a.txt")), null, 0, 1)
    val usage = FrontendUsage(project, model, RdUsageList(), FrontendIconHost.getInstance(project))
    val view = UsageViewImpl(project, UsageViewPresentation(), arrayOf(), null)
    var changes = 0
    // Counts RULES_CHANGED messages so the test can check that turning off the toggle publishes
    // exactly one.
    project.messageBus.connect().subscribe(UsageFilteringRuleProvider.RULES_CHANGED, Runnable { changes++ })
    try {
      // With the directory rule on, its backslash path is split into "src" and "main", and the
      // file group shows only "a.txt".
      assertEquals(listOf("src", "main", "a.txt"), onEdt { view.getGroupTexts(usage) })

      // The data context carries only the project.
      val event = AnActionEvent.createFromDataContext("", null, DataContext.of(mapOf(CommonDataKeys.PROJECT.name to project)))
      // Picks out, by identity, the toggle that the view built for the directory rule.
      val toggle = onEdt { view.createActions() }.filterIsInstance<FrontendUsageGroupingAction>().single { it.groupingRuleModel === directory }
      onEdt { toggle.setSelected(event, false) }
      assertFalse(directory.enabled.value)
      assertEquals(1, changes)
      // With the directory rule off, the file group text keeps its full path.
      assertEquals(listOf("src\\main\\a.txt"), onEdt { view.getGroupTexts(usage) })

      // The tied rule follows its toggle action, inverted: selected means off.
      assertFalse(tied.enabled.value)
      selected = false
      // Publishing RULES_CHANGED makes the tied rule read the action state again; since selected
      // is now false and the meaning is inverted, the rule turns on.
      onEdt { project.messageBus.syncPublisher(UsageFilteringRuleProvider.RULES_CHANGED).run() }
      assertTrue(tied.enabled.value)
    } finally {
      // The action is unregistered in finally, so a failed assertion does not leave the id
      // registered.
      ActionManager.getInstance().unregisterAction("GroupByTest")
    }
  }

  @Test
  fun `N3 given read and write usages are highlighted`() {
    // The first list holds the read ranges and the second the write ranges; each kind must get its
    // own attribute key.
    onEdt { FrontendHighlightUsagesHandler(listOf(TextRange(0, 4)), listOf(TextRange(10, 14)), editorA, psiFileA).highlightUsages() }
    val keys = setOf(EditorColors.SEARCH_RESULT_ATTRIBUTES, EditorColors.WRITE_SEARCH_RESULT_ATTRIBUTES)
    // Only highlighters with these two keys are counted, so any other markup in the editor does
    // not affect the set.
    val highlighted = onEdt { editorA.markupModel.allHighlighters.filter { it.textAttributesKey in keys } }
      .map { TextRange(it.startOffset, it.endOffset) to it.textAttributesKey }.toSet()
    assertEquals(setOf(TextRange(0, 4) to EditorColors.SEARCH_RESULT_ATTRIBUTES, TextRange(10, 14) to EditorColors.WRITE_SEARCH_RESULT_ATTRIBUTES), highlighted)
  }

  @Test
  fun `N4 file structure comes from the backend, follows the caret, navigates and tracks the tool window`() {
    val model = solution.codeStructureTreeModel
    // The document ids of both editors; a tree sent by the backend is tagged with the id of the
    // document it belongs to.
    val (idA, idB) = onEdt { editorA.getTextControlId()!!.documentId to editorB.getTextControlId()!!.documentId }
    // Builds a node from its index, its child indices and its span from offset to endOffset; the
    // other arguments are fixed.
    fun node(index: Int, name: String, children: List<Int>, offset: Int, endOffset: Int) =
      CodeStructureTreeNode(index, children, index > 0, 0, 0, name, null, null, offset, endOffset)
    // Node 0 is the file root with children 1 and 3. Foo (0..30) contains foo() (7..20), and Bar
    // covers 40..60.
    val nodes = listOf(node(0, "a.txt", listOf(1, 3), 0, 100), node(1, "Foo", listOf(2), 0, 30), node(2, "foo()", emptyList(), 7, 20), node(3, "Bar", emptyList(), 40, 60))
    var visibleWhenAsked = false
    // The backend side sends the tree only when the client reports the tool window visible, and it
    // notes that this happened.
    model.toolWindowVisible.change.advise(lifetime) { visible ->
      if (visible) { visibleWhenAsked = true; backend.send { model.treeNodes.set(CodeStructureTreeNodes(idA, nodes)) } }
    }
    focusA()
    val structure = onEdt {
      val factory = LanguageExtension<PsiStructureViewFactory>("com.intellij.lang.psiStructureViewFactory").forLanguage(IdeaBackendLanguage)!!
      (factory.getStructureViewBuilder(psiFileA) as TreeBasedStructureViewBuilder).createStructureViewModel(editorA)
    }
    // The client raised visibility to ask for the tree, and by the time the model is returned it
    // has dropped it again.
    assertTrue(visibleWhenAsked)
    assertFalse(model.toolWindowVisible.value)
    // The tree arrives asynchronously. The root's children are Foo and Bar, because the root node
    // stands for the file itself.
    waitUntil { structure.root.children.size == 2 }
    assertEquals(listOf("Foo", "Bar"), structure.root.children.map { it.presentation.presentableText })

    var positionChanges = 0
    onEdt {
      structure.addEditorPositionListener { positionChanges++ }
      // Offset 10 lies inside both Foo (0..30) and foo() (7..20); the current element is the
      // innermost one, foo().
      editorA.caretModel.moveToOffset(10)
    }
    assertEquals(1, positionChanges)
    assertEquals("foo()", (onEdt { structure.currentEditorElement } as ProtocolFileStructureFakePsiElement).name)

    // Bar is the root's second child, so navigating to it sends node index 3.
    val navigations = recorded(model.navigateTo)
    (structure.root.children[1] as StructureViewTreeElement).navigate(true)
    assertEquals(listOf(CodeStructureNavigateTo(3, true)), navigations)

    // This tree is tagged with editorB's document id, so the structure built for editorA must keep
    // Foo and Bar.
    backend.send { model.treeNodes.set(CodeStructureTreeNodes(idB, listOf(node(0, "b.txt", listOf(1), 0, 10), node(1, "Other", emptyList(), 0, 5)))) }
    waitForBackend()
    // An empty onEdt block lets EDT work queued before it run before the assertion reads the tree.
    onEdt {}
    assertEquals(listOf("Foo", "Bar"), structure.root.children.map { it.presentation.presentableText })
    // Focus going back to a.txt doesn't publish b.txt's cached structure as a.txt's.
    onEdt { (editorA as EditorImpl).setFocused(false); (editorB as EditorImpl).setFocused(true) }
    focusA()
    onEdt {}
    assertEquals(listOf("Foo", "Bar"), structure.root.children.map { it.presentation.presentableText })

    // Showing the Structure tool window makes the client set toolWindowVisible to true.
    onEdt { ToolWindowManager.getInstance(project).getToolWindow("Structure")!!.show() }
    assertTrue(model.toolWindowVisible.value)
  }

  @Test
  fun `N5 ctrl-hover asks the backend for a hyperlink and shows it until ctrl is released`() {
    val requests = CopyOnWriteArrayList<HyperlinkHighlightingArgs>()
    // A var, so that the handler's answer can be changed later in the test.
    var range = RdTextRange(8, 14)
    // Every request is recorded and then answered with whatever range is current.
    answer(solution.hyperlinkHighlightingModel.getElementRange) { requests.add(it); HyperlinkHighlightingResult(range) }
    val editor = editorA as EditorImpl
    // Moves the mouse to the screen point of the given offset with Ctrl held.
    fun hoverWithCtrl(offset: Int) = onEdt { editor.mouse(MouseEvent.MOUSE_MOVED, editor.logicalPositionToXY(editor.offsetToLogicalPosition(offset)), modifiers = InputEvent.CTRL_DOWN_MASK) }
    fun links() = onEdt { editor.markupModel.allHighlighters.filter { it.layer == 6001 }.map { TextRange(it.startOffset, it.endOffset) } }
    fun cursor() = onEdt { editor.contentComponent.cursor.type }

    hoverWithCtrl(10)
    waitUntil { links().isNotEmpty() }
    // The request carries the editor's text control id, the hovered offset 10 and Declaration
    // mode.
    assertEquals(listOf(HyperlinkHighlightingArgs(onEdt { editor.getTextControlId()!! }, 10, BrowseMode.Declaration)), requests)
    assertEquals(listOf(TextRange(8, 14)), links())
    assertEquals(Cursor.HAND_CURSOR, cursor())

    // Offset 12 is still inside the shown link 8..14, so no second request is made.
    hoverWithCtrl(12)
    waitForBackend()
    assertEquals(1, requests.size)

    // Delivers a Ctrl release directly to every key listener of the content component.
    onEdt { editor.contentComponent.keyListeners.forEach { it.keyReleased(KeyEvent(editor.contentComponent, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED)) } }
    assertEquals(emptyList(), links())
    assertFalse(cursor() == Cursor.HAND_CURSOR)

    // An empty range 20..20: the request is still sent, but no link may appear.
    range = RdTextRange(20, 20)
    hoverWithCtrl(20)
    waitUntil { requests.size == 2 }
    // Waiting for the backend lets any highlighter arrive before the check that there is none.
    waitForBackend()
    assertEquals(emptyList(), links())
  }

  @Test
  fun `N6 show implementations waits for the backend's session under a modal progress`() {
    val model = solution.showImplementationsModel
    // The backend side's reply to a new session; it is reassigned for each case below.
    var reply: (ImplementationViewSessionModel) -> Unit = {
      it.implementations.add(ImplementationElementModel("A", null))
      it.implementations.add(ImplementationElementModel("B", null))
    }
    // Each time the client publishes a non-null session, the backend side runs the current reply
    // on it.
    model.session.change.advise(lifetime) { session -> session?.let { backend.send { reply(it) } } }
    val factory = ImplementationViewSessionFactory.EP_NAME.extensionList.first()
    fun show() = onEdt { factory.createSession(DataContext.EMPTY_CONTEXT, project, false, false) as FrontendImplementationViewSession? }

    val first = show()!!
    // The returned session wraps the very model the client published.
    assertSame(first.model, model.session.value)
    assertEquals(listOf("A", "B"), first.implementationElements.map { it.presentableText })

    // A session that is marked done without implementations gives an empty list; showing it also
    // ends the first session's lifetime.
    reply = { it.searchDone.set(true) }
    val empty = show()!!
    assertEquals(emptyList(), empty.implementationElements)
    assertFalse(first.lifetime.isAlive)

    // Cancelling the running progress indicator during the wait makes show return null and clears
    // the published session.
    reply = { ProgressManager.getInstance().progressIndicator!!.cancel() }
    assertNull(show())
    assertNull(model.session.value)
  }

  @Test
  fun `N7 quick documentation of an element, its links and navigation`() {
    val session = QuickDocSessionModel()
    // Only "cref:Foo" resolves; any other URL is answered with null.
    answer(session.getUrlInfo) { url -> if (url == "cref:Foo") QuickDocElementInfo("Foo", "<b>Foo</b>") else null }
    val navigations = recorded(session.navigate)
    val host = FrontendQuickDocHost(project, session)
    val info = QuickDocElementWithInfo(QuickDocElementInfo("Bar", "<b>Bar</b>"), 1, psiFileA, host)
    val provider = LanguageExtension<DocumentationProvider>("com.intellij.lang.documentationProvider").forLanguage(IdeaBackendLanguage)!!
    assertEquals("<b>Bar</b>", provider.generateDoc(info, null))

    // The link element takes session id 1 from the element it was resolved from.
    val link = provider.getDocumentationElementForLink(PsiManager.getInstance(project), "cref:Foo", info) as QuickDocElementWithUrl
    assertEquals(1, link.sessionId)
    assertEquals("<b>Foo</b>", onEdt { provider.generateDoc(link, null) })
    val unknown = provider.getDocumentationElementForLink(PsiManager.getInstance(project), "cref:Nothing", info)
    // A URL the backend cannot resolve yields this fallback text.
    assertEquals("No documentation found", onEdt { provider.generateDoc(unknown, null) })

    info.navigate(true)
    link.navigate(true)
    // Navigating the element itself sends a null URL, while navigating the link sends the link's
    // URL.
    assertEquals(listOf(QuickDocNavigationArgs(null), QuickDocNavigationArgs("cref:Foo")), navigations)
  }

  @Test
  fun `N8 backend list popups and the alt-enter reset`() {
    val interaction = backend.popupInteractionModel
    val chosen = recorded(interaction.itemChosen)
    val popups = JBPopupFactory.getInstance().createdPopups
    // The number of popups created so far, so a new popup can be detected.
    val before = popups.size
    val model = RdPopupMenuModel("Title", "Press Enter")
    // "-" stands for a separator item with empty text.
    fun items(vararg texts: String) = RdPopupMenuItems(texts.map { if (it == "-") RdPopupMenuModelItem("", isSeparator = true) else RdPopupMenuModelItem(it) })
    model.items.set(items("A", "-", "B"))
    // Published under key 1; the separator becomes a separator above "B" rather than a list entry.
    backend.send { interaction.popups[1] = model }
    waitUntil { popups.size > before }
    val popup = popups.last()
    fun shown() = onEdt { (0 until popup.list.model.size).map { popup.list.model.getElementAt(it) } }
    assertEquals(listOf("A", "B"), shown().map { popup.listStep.getTextFor(it) })
    assertEquals(listOf(false, true), shown().map { popup.listStep.getSeparatorAbove(it) != null })
    assertEquals("Press Enter", popup.adText)
    assertTrue(popup.isVisible)

    // Replacing the items updates the popup that is already open.
    backend.send { model.items.set(items("A", "B", "C")) }
    waitUntil { popup.list.model.size == 3 }
    onEdt { popup.choose(shown()[2]) }
    // Choosing "C" reports popup key 1 and item index 2.
    assertEquals(listOf(RdPopupChoice(1, 2)), chosen)

    val altEnter = solution.altEnterModel.altEnterPopup
    altEnter.set(PopupActionModel("Fix"))
    // Changing the UI context clears a pending alt-enter popup model.
    onEdt { backend.uiContextModel.currentContext.set("Editor") }
    assertNull(altEnter.value)

    focusA()
    altEnter.set(PopupActionModel("Fix"))
    // With editorA focused, adding a highlighter to its document markup also clears the alt-enter
    // model.
    onEdt { DocumentMarkupModel.forDocument(editorA.document, project, true).addRangeHighlighter(EditorColors.SEARCH_RESULT_ATTRIBUTES, 0, 4, 0, HighlighterTargetArea.EXACT_RANGE) }
    assertNull(altEnter.value)
  }

  @Test
  fun `N9 a breadcrumb over the backend's crumb model`() {
    val action = CrumbActionModel("Go")
    val crumbModel = CrumbModel("Foo", "class Foo", RdTextRange(2, 5), listOf(action))
    val navigations = CopyOnWriteArrayList<Boolean>()
    val events = CopyOnWriteArrayList<CrumbActionEvent>()
    // The handler records the flag that the crumb's navigate call receives.
    answer(crumbModel.navigate) { navigations.add(it); Unit }
    answer(action.actionExecute) { events.add(it); Unit }
    val crumb = RdFileBreadcrumbsCollector.RdCrumb(crumbModel, null)
    assertEquals(listOf("Foo", "class Foo"), listOf(crumb.getText(), crumb.getTooltip()))
    // The model's RdTextRange 2..5 comes back as the editor TextRange 2..5.
    assertEquals(TextRange(2, 5), crumb.getHighlightRange())

    onEdt { crumb.navigate(editorA, true) }
    waitUntil { navigations == listOf(true) }
    // The id, command, time and modifiers of the Swing event must reach the backend unchanged.
    onEdt { crumb.getContextActions().single().actionPerformed(ActionEvent(this, ActionEvent.ACTION_PERFORMED, "go", 42L, InputEvent.CTRL_MASK)) }
    waitUntil { events == listOf(CrumbActionEvent(ActionEvent.ACTION_PERFORMED, "go", 42L, InputEvent.CTRL_MASK)) }
  }

  @Test
  fun `N10 the popup action model holds while its lifetime lives`() {
    val state = PopupActionModelState()
    val modelLifetime = LifetimeDefinition()
    val model = PopupActionModel("Fix")
    // Committing binds the model to modelLifetime; the snapshot below carries both.
    state.commitNewPopupActionModel(modelLifetime, model)
    val snapshot = state.getPopupActionModel() as PopupActionModelSnapshot.Snapshot
    assertSame(model, snapshot.model)
    assertSame<Lifetime>(modelLifetime, snapshot.lifetime)
    // Once the lifetime ends, the state returns the shared empty snapshot instead of the model.
    modelLifetime.terminate()
    assertSame(PopupActionModelSnapshot.empty, state.getPopupActionModel())
  }
}
