/*
 * Drives backend-made markup into the frontend and checks what the IDE side builds from it:
 * highlighters, inlays, fold regions, gutter actions, tooltips and daemon status. Each test first
 * registers attribute ids with the backend, then pushes highlighter models into a document or
 * editor markup model, waits for the protocol to settle and reads the result on the UI thread.
 * Models built through default or with nextId++ draw from one shared counter, so their ids stay
 * distinct within a test. The tests expect highlighters to take their key and severity from the
 * registered id, so register comes before add.
 */
package example

import com.intellij.codeInsight.daemon.impl.ErrorStripeUpdateManager
import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.codeInsight.daemon.impl.SeveritiesProvider
import com.intellij.codeInsight.daemon.impl.SeverityRegistrar
import com.intellij.codeInsight.daemon.impl.analysis.FileHighlightingSetting
import com.intellij.codeInsight.daemon.impl.HintRenderer
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.EditorKind
import com.intellij.openapi.editor.colors.CodeInsightColors
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.editor.impl.DocumentMarkupModel
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.editor.impl.EditorMarkupModelImpl
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.editor.markup.SeparatorPlacement
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiDocumentManager
import com.jetbrains.ide.model.highlighterRegistration.HighlighterKind
import com.jetbrains.ide.model.highlighterRegistration.HighlighterProperties
import com.jetbrains.ide.model.highlighterRegistration.IdeaEffectType
import com.jetbrains.ide.model.highlighterRegistration.IdeaHighlightInfoType
import com.jetbrains.ide.model.highlighterRegistration.IdeaTextAttributes
import com.jetbrains.ide.model.highlighterRegistration.IdeaTextAttributesKey
import com.jetbrains.rd.platform.internal.DumpAction
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdclient.daemon.MarkupSuppressionKind
import com.jetbrains.rdclient.daemon.SuggestionSeveritiesProvider
import com.jetbrains.rdclient.daemon.components.FrontendDaemonHost
import com.jetbrains.rdclient.daemon.components.FrontendMarkupHost
import com.jetbrains.rdclient.daemon.highlighters.tooltips.FrontendInTestTooltipProvider
import com.jetbrains.rdclient.daemon.highlighters.tooltips.FrontendTooltipProtocolMarkupExtension.Companion.TOOLTIP_PROVIDER_MODEL_KEY
import com.jetbrains.rdclient.daemon.util.vanishHighlighters
import com.jetbrains.rdclient.document.getTextControlId
import com.jetbrains.rider.model.BackendDaemonStateEnum
import com.jetbrains.rider.model.BackendHighlightingProgressStateEnum
import com.jetbrains.rider.model.CustomStyleHighlighterModel
import com.jetbrains.rider.model.DefaultHighlighterModel
import com.jetbrains.rider.model.FoldingHighlighterModel
import com.jetbrains.rider.model.HighlightInfoModel
import com.jetbrains.rider.model.HighlightingSettingsState
import com.jetbrains.rider.model.HighlighterModel
import com.jetbrains.rider.model.InlayHighlighterModel
import com.jetbrains.rider.model.MatchedBraceLineMarkerModel
import com.jetbrains.rider.model.MethodSeparatorHighlighterModel
import com.jetbrains.rider.model.MethodSeparatorPlacement
import com.jetbrains.rider.model.RdMarkupModel
import com.jetbrains.rider.model.RgbColor
import com.jetbrains.rider.model.RichStringModel
import com.jetbrains.rider.model.RichTextModel
import com.jetbrains.rider.model.StringTooltipModel
import com.jetbrains.rider.model.TooltipProviderModel
import com.intellij.openapi.editor.markup.ActiveGutterRenderer
import com.jetbrains.rd.framework.set
import com.jetbrains.rd.ide.editor.markup.getGutterMarkAction
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.daemon.highlighters.lineMarkers.lineMarkerActionsModel
import com.jetbrains.rdclient.daemon.highlighters.lineMarkers.renderers.DefaultLineMarkerRendererProvider
import com.jetbrains.rdclient.icons.FrontendIconHost
import com.jetbrains.rider.model.GutterMarkHighlighterModel
import com.jetbrains.rider.model.LineMarkerActionEvent
import com.jetbrains.rider.model.LineMarkerHighlighterModel
import com.jetbrains.rider.model.LineMarkerPosition
import com.jetbrains.rider.model.MouseButtonKind
import com.jetbrains.rider.model.RdGutterExecutionRequest
import java.awt.event.MouseEvent
import java.awt.Point
import com.intellij.idea.IdeHost
import com.intellij.openapi.editor.event.EditorMouseEventArea
import org.junit.Test
import java.awt.Color
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

class MarkupTest : StartTestBase() {
  /**
   * Single attributes key shared by every registration here; its fallback is the platform warning
   * attributes, which M10 checks.
   */
  private val warningKey = IdeaTextAttributesKey("TEST_WARNING", CodeInsightColors.WARNINGS_ATTRIBUTES.externalName)
  /**
   * Re-reads the text control id on the UI thread at each access, so it follows whatever editorA
   * is at that moment, including after the restart in M8.
   */
  private val idA get() = onEdt { editorA.getTextControlId()!! }
  private val documentA get() = editorA.document
  /**
   * Blocks until the backend has a markup model for the document, then reads it a second time;
   * callers never see null.
   */
  private val documentMarkup: RdMarkupModel get() { waitUntil { backend.documentMarkup(idA.documentId) != null }; return backend.documentMarkup(idA.documentId)!! }
  /**
   * The editor-level markup model, unlike the per-document one above, is what M6 needs for inlays;
   * the getter waits until the text control's markup slot holds an RdMarkupModel before casting.
   */
  private val editorMarkup: RdMarkupModel get() {
    val id = idA
    waitUntil { backend.editors.documents.getValue(id.documentId).textControls.getValue(id).markup.valueOrNull is RdMarkupModel }
    return backend.editors.documents.getValue(id.documentId).textControls.getValue(id).markup.valueOrNull as RdMarkupModel
  }
  /**
   * Starts at 1 and only grows, so ids never repeat among models built with it; M6 and M7 use
   * literal ids of 100 and above, which the counter does not reach in those tests.
   */
  private var nextId = 1L

  /**
   * Sends the key list and one HighlighterProperties per id inside one backend.send, then waits,
   * so a following add finds both already on the frontend. Each id is used as its own name and
   * maps to warningKey with a WARNING info type; all six trailing flags are false (M12 builds its
   * own list with one flag set).
   */
  private fun register(vararg attributeIds: String) {
    backend.send {
      backend.highlighterRegistrationHostModel.textAttributesKeys.set(listOf(warningKey))
      backend.highlighterRegistrationHostModel.highlighters.set(attributeIds.map {
        HighlighterProperties(it, HighlighterKind.HIGHLIGHTER, warningKey, IdeaHighlightInfoType("WARNING", warningKey), it,
                              false, false, false, false, false, false)
      })
    }
    waitForBackend()
  }

  /**
   * The version defaults to the document's current one; M2 passes an older one to test shifting.
   * Each call takes the next id, so two calls with equal offsets still give distinct highlighters.
   */
  private fun default(start: Int, end: Int, info: HighlightInfoModel? = null, version: com.jetbrains.rider.model.AbstractDocumentVersion = backend.documentVersion(idA.documentId)) =
    DefaultHighlighterModel(info, false, false, 5000, true, version, null, nextId++, "warning", start, end)

  /**
   * Reads the document-level markup model on the UI thread and sorts by start offset, which is
   * what lets tests destructure the result in the order they added ranges.
   */
  private fun frontendHighlighters(): List<RangeHighlighter> =
    onEdt { DocumentMarkupModel.forDocument(documentA, project, true).allHighlighters.sortedBy { it.startOffset } }

  /**
   * Every add is followed by waitForBackend, so assertions right after see the highlighters
   * already applied.
   */
  private fun add(markup: RdMarkupModel, vararg models: HighlighterModel) {
    backend.addHighlighters(markup, models.toList())
    waitForBackend()
  }

  /** Opens another editor on a.txt; the backend's [models] for its markup arrive in the UI-thread turn that opens it. */
  private fun openEditorWith(vararg models: HighlighterModel): EditorImpl = onEdt {
    // Editor creation, adding the models and flushing the protocol scheduler all run inside one
    // onEdt block, so the backend's models are sent before that UI turn ends; waitForBackend runs
    // only after the block returns.
    val editor = com.intellij.openapi.editor.EditorFactory.getInstance().createEditor(documentA, project) as EditorImpl
    val id = editor.getTextControlId()!!
    backend.addHighlighters(backend.editors.documents.getValue(id.documentId).textControls.getValue(id).markup.valueOrNull as RdMarkupModel, models.toList())
    backend.protocol.scheduler.flush()
    editor
  }.also { waitForBackend() }

  @Test
  fun `M1 backend highlighters appear, update, disappear and wait while suppressed`() {
    // Update, removal and suppression all act on the same document markup; the ranges 0..4 and
    // 7..11 are used as identities in the assertions.
    register("warning")
    val markup = documentMarkup
    val first = default(0, 4)
    val second = default(7, 11)
    add(markup, first, second)
    assertEquals(listOf(TextRange(0, 4), TextRange(7, 11)), frontendHighlighters().map { it.textRange })
    assertEquals("TEST_WARNING", frontendHighlighters().first().textAttributesKey?.externalName)

    // Same id, offsets and version as first, but the second constructor argument is now true; the
    // assertion below expects the frontend highlighter to report isAfterEndOfLine.
    backend.updateHighlighters(markup, listOf(DefaultHighlighterModel(null, true, false, 5000, true, first.documentVersion, null, first.id, "warning", 0, 4)))
    waitForBackend()
    assertTrue(frontendHighlighters().first().isAfterEndOfLine)
    backend.removeHighlighters(markup, listOf(second.id))
    waitForBackend()
    assertEquals(listOf(TextRange(0, 4)), frontendHighlighters().map { it.textRange })

    // While this lifetime lives, additions to the document's markup are held back: the add below
    // leaves only one highlighter. Terminating the lifetime releases the held one, giving 0..4 and
    // 14..18.
    val suppression = LifetimeDefinition()
    onEdt { FrontendMarkupHost.getMarkupContributor(project, documentA)!!.suppress(suppression, MarkupSuppressionKind.Additions) }
    add(markup, default(14, 18))
    assertEquals(1, frontendHighlighters().size)
    onEdt { suppression.terminate() }
    assertEquals(listOf(TextRange(0, 4), TextRange(14, 18)), frontendHighlighters().map { it.textRange })
  }

  @Test
  fun `M2 highlighters of an older text version are shifted or dropped`() {
    register("warning")
    val markup = documentMarkup
    // Captured before the edit, so both models below describe the text as it was. Worked through:
    // inserting "XX" at 0 moves 7..11 to 9..13. In old coordinates the deletion of 16..23 covers
    // 14..21, which overlaps 15..20, so that highlighter is dropped and only 9..13 remains.
    val oldVersion = backend.documentVersion(idA.documentId)
    onEdt {
      com.intellij.openapi.command.WriteCommandAction.runWriteCommandAction(project) {
        documentA.insertString(0, "XX")
        documentA.deleteString(16, 23)
      }
    }
    add(markup, default(7, 11, version = oldVersion), default(15, 20, version = oldVersion))
    assertEquals(listOf(TextRange(9, 13)), frontendHighlighters().map { it.textRange })
  }

  @Test
  fun `M3 inspection, custom style, method separator and matched brace highlighters get their looks`() {
    register("warning", "custom", "separator", "brace")
    val scheme = EditorColorsManager.getInstance().globalScheme
    // The warning attributes get an orange stripe color and separators a gray color, so the
    // assertions below can tell these came from the global scheme rather than the model.
    scheme.setAttributes(CodeInsightColors.WARNINGS_ATTRIBUTES, TextAttributes().apply { errorStripeColor = Color.ORANGE })
    scheme.setColor(CodeInsightColors.METHOD_SEPARATORS_COLOR, Color.GRAY)
    val markup = documentMarkup
    val version = backend.documentVersion(idA.documentId)
    // Light and dark variants differ only in foreground; the test expects the light color (10, 20,
    // 30) to be the one reported.
    val light = IdeaTextAttributes(RgbColor(10, 20, 30), null, null, IdeaEffectType.BOXED, 1, null)
    val dark = IdeaTextAttributes(RgbColor(200, 210, 220), null, null, IdeaEffectType.BOXED, 1, null)
    add(markup,
        default(0, 4, HighlightInfoModel(IdeaHighlightInfoType("WARNING", warningKey), "Unused value", "Value is never used")),
        CustomStyleHighlighterModel(light, dark, 3000, true, version, null, nextId++, "custom", 7, 11),
        MethodSeparatorHighlighterModel(MethodSeparatorPlacement.TOP, 1000, false, version, null, nextId++, "separator", 14, 18),
        MatchedBraceLineMarkerModel(1000, false, version, null, nextId++, "brace", 21, 22))
    // Destructuring relies on frontendHighlighters sorting by start offset: 0, 7, 14 and 21 match
    // the order of the models above.
    val (inspection, custom, separator, brace) = frontendHighlighters()

    val info = inspection.errorStripeTooltip as HighlightInfo
    assertEquals("Value is never used", info.toolTip)
    assertEquals(Color.ORANGE, inspection.getErrorStripeMarkColor(null))
    assertEquals(Color(10, 20, 30), custom.getTextAttributes(null)!!.foregroundColor)
    assertEquals(SeparatorPlacement.TOP to Color.GRAY, separator.lineSeparatorPlacement to separator.lineSeparatorColor)
    assertNotNull(brace.lineMarkerRenderer)
    // A diff-kind editor on the same document; the brace marker's editor filter must exclude it.
    val diffEditor = onEdt { com.intellij.openapi.editor.EditorFactory.getInstance().createEditor(documentA, null, EditorKind.DIFF) }
    assertFalse(brace.editorFilter.avaliableIn(diffEditor))
  }

  @Test
  fun `M4 gutter marks show their icon, send clicks and take their tooltip from the backend`() {
    register("gutter")
    val markup = documentMarkup
    // An anonymous IconModel, so identity comparison proves the renderer holds this exact model.
    val icon = object : com.jetbrains.rider.model.IconModel() {}
    val model = GutterMarkHighlighterModel(icon, 1, "run", null, false, null, 0, false, backend.documentVersion(idA.documentId),
                                           null, nextId++, "gutter", 8, 10)
    // The fake backend answers tooltip requests for this id from this map.
    backend.tooltips[model.id] = "Run this"
    add(markup, model)
    val renderer = frontendHighlighters().single().gutterIconRenderer!!
    assertEquals(icon, (renderer.icon as FrontendIconHost.ModelIcon).model)

    val clicks = mutableListOf<RdGutterExecutionRequest>()
    getGutterMarkAction(markup).leftClick.advise(Lifetime.Eternal) { clicks += it }
    onEdt { (editorA as EditorImpl).mouse(MouseEvent.MOUSE_CLICKED, Point(0, editorA.lineHeight), EditorMouseEventArea.LINE_MARKERS_AREA) }
    val line = onEdt { TextRange(documentA.getLineStartOffset(1), documentA.getLineEndOffset(1)) }
    assertEquals(listOf(RdGutterExecutionRequest(model.id, line.startOffset, line.endOffset)), clicks)

    // With synchronous tooltips the renderer's tooltipText returns the backend's answer in the
    // same call; the finally resets the flag so later tests are not affected.
    FrontendInTestTooltipProvider.SYNCHRONOUS_TOOLTIPS = true
    try {
      assertEquals("Run this", onEdt { renderer.tooltipText })
    }
    finally {
      FrontendInTestTooltipProvider.SYNCHRONOUS_TOOLTIPS = false
    }
  }

  @Test
  fun `M5 line markers get their renderer and send clicks with the mouse button`() {
    register("marker")
    val markup = documentMarkup
    // The third argument 3 is passed as is; what this test checks is that
    // DefaultLineMarkerRendererProvider.ID yields an ActiveGutterRenderer.
    val model = LineMarkerHighlighterModel(DefaultLineMarkerRendererProvider.ID, null, 3, 0, LineMarkerPosition.LEFT, true, 0, false,
                                           backend.documentVersion(idA.documentId), null, nextId++, "marker", 0, 4)
    add(markup, model)
    val renderer = frontendHighlighters().single().lineMarkerRenderer as ActiveGutterRenderer
    val clicks = mutableListOf<LineMarkerActionEvent>()
    markup.lineMarkerActionsModel.click.advise(Lifetime.Eternal) { clicks += it }
    // BUTTON3 here must show up as MouseButtonKind.BUTTON3 in the click event sent to the backend.
    val mouse = onEdt { MouseEvent(editorA.component, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON3) }
    onEdt { renderer.doAction(editorA, mouse) }
    assertEquals(listOf(LineMarkerActionEvent(model.id, MouseButtonKind.BUTTON3)), clicks)
  }

  @Test
  fun `M6 inlay highlighters become inline elements`() {
    register("inlay", "warning")
    // Inlays are added to the editor's markup model, not the document's; the plain highlighter at
    // 12..12 is added there too so it can later be updated into an inlay.
    val markup = editorMarkup
    val version = backend.documentVersion(idA.documentId)
    fun inlay(id: Long, text: String, offset: Int) =
      InlayHighlighterModel(RichTextModel(listOf(RichStringModel(text))), true, 0, true, version, null, id, "inlay", offset, offset)
    fun inlays(editor: com.intellij.openapi.editor.Editor = editorA) =
      onEdt { editor.inlayModel.getInlineElementsInRange(0, documentA.textLength).map { it.offset to (it.renderer as HintRenderer).text } }
    // An inlay arriving in the turn that opens its editor, or a highlighter updated into an inlay, still gets shown.
    val plain = default(12, 12)
    add(markup, inlay(100, "name:", 2), inlay(101, "size:", 9), plain)
    assertEquals(listOf(2 to "name:", 9 to "size:"), inlays())
    // This editor's inlay comes only from the model sent while it opens; editorA's inlays at 2 and
    // 9 are not in its list.
    assertEquals(listOf(4 to "early:"), inlays(openEditorWith(inlay(102, "early:", 4))))

    // Id 100 changes text in place, plain.id turns a default highlighter into an inlay at 12, and
    // 101 is removed, leaving label at 2 and late at 12.
    backend.updateHighlighters(markup, listOf(inlay(100, "label:", 2), inlay(plain.id, "late:", 12)))
    backend.removeHighlighters(markup, listOf(101))
    waitForBackend()
    assertEquals(listOf(2 to "label:", 12 to "late:"), inlays())

    // A backend move stays; then the inlay shifts only with edits before it.
    backend.updateHighlighters(markup, listOf(inlay(100, "label:", 5)))
    waitForBackend()
    onEdt { com.intellij.openapi.command.WriteCommandAction.runWriteCommandAction(project) { documentA.insertString(0, "XX"); documentA.insertString(30, "YY") } }
    assertEquals(listOf(7 to "label:", 14 to "late:"), inlays())
  }

  @Test
  fun `M7 folding highlighters become fold regions`() {
    register("folding")
    val version = backend.documentVersion(idA.documentId)
    val lineEnd = onEdt { documentA.getLineEndOffset(1) }
    val editor = openEditorWith(
        FoldingHighlighterModel("{...}", false, 0, true, version, null, 200, "folding", 0, lineEnd),
        FoldingHighlighterModel("/*...*/", true, 0, true, version, null, 201, "folding", lineEnd + 1, lineEnd + 10))
    val regions = onEdt { editor.foldingModel.allFoldRegions.toList() }
    assertEquals(listOf("{...}" to true, "/*...*/" to false), regions.map { it.placeholderText to it.isExpanded })
  }

  @Test
  fun `M8 lazy tooltips are requested once, a reply made stale by the daemon is dropped, the mouse fetches them ahead`() {
    register("warning")
    val markup = documentMarkup
    val model = default(0, 4)
    backend.tooltips[model.id] = "Never used"
    add(markup, model)
    val info = frontendHighlighters().single().errorStripeTooltip as HighlightInfo
    // First phase: with synchronous tooltips the first description read returns the backend's
    // text, and a second read makes no further request, so the request log holds the id once.
    FrontendInTestTooltipProvider.SYNCHRONOUS_TOOLTIPS = true
    try {
      assertEquals("Never used", onEdt { info.description })
      onEdt { info.description }
      assertEquals(listOf(model.id), backend.tooltipRequests.toList())

      FrontendInTestTooltipProvider.SYNCHRONOUS_TOOLTIPS = false
      backend.tooltips[model.id] = "Stale"
      // Setting RUNNING, reading and setting FINISHED all happen in one UI turn, so the request
      // made while running gets its "Stale" reply after the daemon has finished; the reply is
      // expected to be dropped.
      onEdt {
        markup.daemon.state.set(BackendDaemonStateEnum.RUNNING)
        info.description
        markup.daemon.state.set(BackendDaemonStateEnum.FINISHED)
      }
      waitUntil { backend.tooltipRequests.size == 2 }
      waitForBackend()
      backend.tooltips[model.id] = "Fresh"
      // The read still returns the earlier "Never used" while it triggers a third request; only
      // after that reply arrives does "Fresh" appear.
      assertEquals("Never used", onEdt { info.description })
      waitUntil { backend.tooltipRequests.size == 3 }
      waitForBackend()
      assertEquals("Fresh", onEdt { info.description })

      // After a failed request the next call asks again.
      val provider = markup.extensions.filterIsInstance<TooltipProviderModel>().single { it.key == TOOLTIP_PROVIDER_MODEL_KEY.toString() }
      provider.getTooltip.set { _: Long -> throw IllegalStateException("no tooltip") }
      // The RUNNING to FINISHED cycle invalidates the cached tooltip, so this read sends the
      // failing request.
      onEdt {
        markup.daemon.state.set(BackendDaemonStateEnum.RUNNING)
        markup.daemon.state.set(BackendDaemonStateEnum.FINISHED)
        info.description
      }
      waitForBackend()
      provider.getTooltip.set { _: Long -> StringTooltipModel("After a failure") }
      // After the failure this read must send a new request rather than keep the failed result;
      // the next read then returns its text.
      onEdt { info.description }
      waitForBackend()
      assertEquals("After a failure", onEdt { info.description })
    }
    finally {
      FrontendInTestTooltipProvider.SYNCHRONOUS_TOOLTIPS = false
    }

    // Out of test mode, as the example's command line starts, moving the mouse over a highlighter fetches its tooltip.
    IdeHost.exit()
    started = start(java.io.File(project.basePath!!), listOf(java.io.File("a.txt")), unitTestMode = false)
    register("warning")
    val hovered = default(0, 4)
    backend.tooltips[hovered.id] = "Fetched ahead"
    add(documentMarkup, hovered)
    onEdt { (editorA as EditorImpl).mouse(MouseEvent.MOUSE_MOVED, Point(EditorImpl.CHAR_WIDTH, 0)) }
    waitUntil { backend.tooltipRequests.isNotEmpty() }
    waitForBackend()
    assertEquals("Fetched ahead", onEdt { (frontendHighlighters().single().errorStripeTooltip as HighlightInfo).description })
    // Only one request is logged, so the description read used the value fetched by the mouse
    // move.
    assertEquals(listOf(hovered.id), backend.tooltipRequests.toList())
  }

  @Test
  fun `M9 daemon state repaints, daemon calls reach the backend, suggestion severity is provided`() {
    val markup = documentMarkup
    // The repaint counter is read before the state change so the assertion checks that a RUNNING
    // state caused at least one more traffic-light repaint.
    val repaintsBefore = onEdt { (editorA.markupModel as EditorMarkupModelImpl).trafficLightRepaints }
    backend.send { markup.daemon.state.set(BackendDaemonStateEnum.RUNNING) }
    waitForBackend()
    assertTrue(onEdt { (editorA.markupModel as EditorMarkupModelImpl).trafficLightRepaints } > repaintsBefore)
    assertTrue(ErrorStripeUpdateManager.getInstance(project).repaintedEditors.contains(editorA))

    val psiFile = onEdt { PsiDocumentManager.getInstance(project).getPsiFile(documentA)!! }
    val daemon = onEdt { FrontendDaemonHost.getInstance(project) }
    // Setting SKIP_INSPECTION on the frontend is expected to reach the backend as SYNTAX_ONLY, and
    // reading it back on the frontend still gives SKIP_INSPECTION.
    onEdt { daemon.setHighlightingSetting(psiFile, FileHighlightingSetting.SKIP_INSPECTION) }
    assertEquals(HighlightingSettingsState.SYNTAX_ONLY, markup.daemon.highlightingSettings.valueOrNull?.state)
    assertEquals(FileHighlightingSetting.SKIP_INSPECTION, onEdt { daemon.getHighlightingSetting(psiFile) })
    val restarts = mutableListOf<String>()
    markup.daemon.restart.advise(Lifetime.Eternal) { restarts += it }
    // A GLOBAL restart is expected to arrive on the backend's restart signal as the string
    // "GLOBAL".
    onEdt { daemon.restart(com.jetbrains.rdclient.daemon.DaemonKind.GLOBAL) }
    assertTrue(restarts.contains("GLOBAL"))

    val renderer = onEdt {
      // Takes the first contributor that returns a renderer for this editor and file.
      com.intellij.codeInsight.daemon.impl.TrafficLightRendererContributor.EP_NAME.extensionList.firstNotNullOf { it.createRenderer(editorA, psiFile) }
    }
    // Status text follows backend state: before any progress it reads "Analyzing...", LOCAL_STAGES
    // gives "Analyzing file...", and IDLE with FINISHED gives "Analysis finished".
    assertEquals("Analyzing...", renderer.statusText)
    backend.send { markup.daemon.highlightingProgressState.set(BackendHighlightingProgressStateEnum.LOCAL_STAGES) }
    waitForBackend()
    assertEquals("Analyzing file...", renderer.statusText)
    backend.send {
      markup.daemon.highlightingProgressState.set(BackendHighlightingProgressStateEnum.IDLE)
      markup.daemon.state.set(BackendDaemonStateEnum.FINISHED)
    }
    waitForBackend()
    assertEquals("Analysis finished", renderer.statusText)
    assertEquals(SuggestionSeveritiesProvider.SUGGESTION_SEVERITY, SeverityRegistrar.getSeverityRegistrar(project).getSeverity("SUGGESTION"))
  }

  @Test
  fun `M10 registered attribute ids give highlighters their key and severity`() {
    register("warning")
    add(documentMarkup, default(0, 4))
    val highlighter = frontendHighlighters().single()
    // The key is compared by value with a newly created key of the registered name, and its
    // fallback must be the warning attributes named in warningKey.
    assertEquals(TextAttributesKey.createTextAttributesKey("TEST_WARNING"), highlighter.textAttributesKey)
    assertEquals(CodeInsightColors.WARNINGS_ATTRIBUTES, highlighter.textAttributesKey!!.fallbackAttributeKey)
    assertEquals("WARNING", (highlighter.errorStripeTooltip as HighlightInfo).severity.name)
  }

  @Test
  fun `M11 markup diagnostics actions toggle debug mode and dump the registered ids`() {
    register("warning")
    val markup = documentMarkup
    val diagnostics = markup.extensions.filterIsInstance<com.jetbrains.rider.model.MarkupDiagnostics>().single()
    // The data context answers only PROJECT and EDITOR by key name; any other key yields null.
    fun event(editor: Editor) =
      AnActionEvent(DataContext { key -> mapOf(CommonDataKeys.PROJECT.name to project, CommonDataKeys.EDITOR.name to editor)[key] }, Presentation(), "test")
    val event = event(editorA)
    onEdt { ActionManager.getInstance().getAction("ToggleMarkupDebugMode")!!.actionPerformed(event) }
    assertEquals(true, diagnostics.isDebugMode.valueOrNull)
    // In an editor whose document has no diagnostics the toggle does nothing.
    val plain = onEdt { EditorFactory.getInstance().createEditor(DocumentImpl("plain"), null) }
    // The plain editor's document has no markup diagnostics, so debug mode stays true from the
    // first toggle.
    onEdt { ActionManager.getInstance().getAction("ToggleMarkupDebugMode")!!.actionPerformed(event(plain)) }
    assertEquals(true, diagnostics.isDebugMode.valueOrNull)
    onEdt { EditorFactory.getInstance().releaseEditor(plain) }
    onEdt { ActionManager.getInstance().getAction("DumpMarkupIndex")!!.actionPerformed(event) }
    // The dump has one line per registered id, of the form id "…" -> key "…", each ending in a
    // newline.
    assertEquals("id \"warning\" -> key \"TEST_WARNING\"\n", DumpAction.lastDump)
  }

  @Test
  fun `M12 highlighters under the typed word vanish while the lookup lives`() {
    // Like register, but the fourth boolean flag is true, which is the registration this test
    // needs for vanishing to apply.
    backend.send {
      backend.highlighterRegistrationHostModel.textAttributesKeys.set(listOf(warningKey))
      backend.highlighterRegistrationHostModel.highlighters.set(listOf(
        HighlighterProperties("warning", HighlighterKind.HIGHLIGHTER, warningKey, IdeaHighlightInfoType("WARNING", warningKey), "warning",
                              false, false, false, true, false, false)))
    }
    waitForBackend()
    // An orange stripe color makes the normal attributes differ from ERASE_MARKER, so the before
    // and after comparison is meaningful.
    EditorColorsManager.getInstance().globalScheme.setAttributes(CodeInsightColors.WARNINGS_ATTRIBUTES, TextAttributes().apply { errorStripeColor = Color.ORANGE })
    add(documentMarkup, default(0, 4))
    val highlighter = frontendHighlighters().single()
    val attributesBefore = onEdt { highlighter.getTextAttributes(null) }
    val lookup = LifetimeDefinition()
    // The range 1..2 lies inside the highlighter at 0..4, so while the lookup lifetime lives its
    // attributes read as ERASE_MARKER; terminating the lifetime must restore the exact attributes
    // seen before.
    onEdt { vanishHighlighters(lookup, TextRange(1, 2), editorA) }
    assertEquals(TextAttributes.ERASE_MARKER, onEdt { highlighter.getTextAttributes(null) })
    onEdt { lookup.terminate() }
    assertEquals(attributesBefore, onEdt { highlighter.getTextAttributes(null) })
  }
}
