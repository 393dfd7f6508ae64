/*
 * Turns a held modifier key plus mouse movement in an editor into a hyperlink under the pointer:
 * it asks the backend for the range of the element there and underlines that range. Mouse-motion
 * events reach handleMouseMode, which maps the modifiers to a BrowseMode through the active keymap
 * and keeps at most one getElementRange request in flight. A successful result is stored in
 * browsingSession. Viewing that property installs the highlighter, the hand cursor, and the key
 * and scroll listeners under a lifetime that undoes them when the value is replaced. A change of
 * mode cancels the pending request and clears the session, and so do mouse release, scrolling and
 * moving off the range.
 */
package com.jetbrains.rdclient.hyperlinks

import com.intellij.codeInsight.hint.HintManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.EditorColors
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.event.EditorMouseEvent
import com.intellij.openapi.editor.event.EditorMouseEventArea
import com.intellij.openapi.editor.event.EditorMouseListener
import com.intellij.openapi.editor.event.EditorMouseMotionListener
import com.intellij.openapi.editor.event.VisibleAreaEvent
import com.intellij.openapi.editor.event.VisibleAreaListener
import com.intellij.openapi.editor.ex.util.EditorUtil
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.keymap.KeymapManager
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.platform.util.getApplication
import com.jetbrains.rd.platform.util.idea.LifetimedProjectService
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rd.util.lifetime.plusAssign
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.adviseOnce
import com.jetbrains.rdclient.actions.ActionCallPolicy
import com.jetbrains.rdclient.document.getTextControlId
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rdclient.util.idea.toIdeaRange
import com.jetbrains.rider.model.BrowseMode
import com.jetbrains.rider.model.HyperlinkHighlightingArgs
import com.jetbrains.rider.model.HyperlinkHighlightingDumpModeResult
import com.jetbrains.rider.model.HyperlinkHighlightingResult
import com.jetbrains.rider.model.HyperlinkHighlightingResultBase
import com.jetbrains.rider.model.hyperlinkHighlightingModel
import java.awt.Cursor
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent

class FrontendCtrlClickHost(project: Project) : LifetimedProjectService(project) {
  companion object {
    private val LOG = Logger.getInstance(FrontendCtrlClickHost::class.java)
    private val hand = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
    private val EMPTY_DATA = BrowsingData(null, TextRange.EMPTY_RANGE)
    const val backendActionId = "CtrlClick"
    fun getInstance(project: Project): FrontendCtrlClickHost = project.getService(FrontendCtrlClickHost::class.java)
  }

  /**
   * Each next() terminates the previous lifetime, so a pending request's result subscription is
   * dropped when a newer request starts or the mode changes.
   */
  private val sequentialLifetimes = SequentialLifetimes(projectServiceLifetime)
  /**
   * Holds the editor and range of the hyperlink now shown; EMPTY_DATA means none is shown.
   */
  private val browsingSession = Property(EMPTY_DATA)
  private val currentBrowseMode = Property(BrowseMode.None)

  /**
   * True while a backend request is outstanding; reset when its result arrives or the request is
   * dropped.
   */
  private var requested: Boolean = false

  init {
    // The fields here have no synchronization, so the service must be built on the UI thread.
    getApplication().assertIsDispatchThread()

    // view gives each new value its own lifetime and ends the previous one, so assigning
    // EMPTY_DATA tears down the last hyperlink.
    browsingSession.view(projectServiceLifetime) { lf, data -> enterBrowseMode(lf, data) }
    // Both the pending request and the shown range were computed for the old mode, so any mode
    // change discards them.
    currentBrowseMode.advise(projectServiceLifetime) {
      dropHyperlinkRequest()
      dropBrowsingSession()
    }
  }

  fun handleMouseMode(e: EditorMouseEvent) {
    if (e.isConsumed || !project.isInitialized || project.isDisposed) return
    val mouseEvent = e.mouseEvent
    val editor = e.editor
    // The mode is updated before the area check, so releasing the modifiers over the gutter still
    // clears the session.
    updateBrowsingMode(mouseEvent.modifiers)

    if (currentBrowseMode.value == BrowseMode.None || e.area != EditorMouseEventArea.EDITING_AREA) return

    val position = editor.xyToLogicalPosition(mouseEvent.point)
    // Virtual space past a line's end has no text to link.
    if (EditorUtil.inVirtualSpace(editor, position)) {
      dropBrowsingSession()
      return
    }
    val offset = editor.logicalPositionToOffset(position)
    val policy = ActionCallPolicy.getInstance()
    val strategy = policy.getCallStrategy(editor, offset, backendActionId)
    // A frontend-only strategy means the backend is not consulted for this action at this offset.
    if (strategy.isFrontendOnly) return

    val selectionModel = editor.selectionModel
    val selectionStart = selectionModel.selectionStart
    val selectionEnd = selectionModel.selectionEnd
    // Selection is half-open: with a selection of 10..15, offset 15 is outside and may still be
    // linked.
    if (selectionStart <= offset && offset < selectionEnd) {
      dropBrowsingSession()
      return
    }

    if (insideCurrentHyperlink(offset)) {
      editor.contentComponent.cursor = hand
    } else if (!browsingSession.value.range.isEmpty) {
      dropBrowsingSession()
    } else {
      requestHyperlink(editor, offset)
    }
  }

  private fun requestHyperlink(editor: Editor, offset: Int) {
    val id = editor.getTextControlId()!!
    if (LOG.isTraceEnabled) {
      LOG.trace("send hyperlink request for $offset")
    }
    val args = HyperlinkHighlightingArgs(id, offset, currentBrowseMode.value)
    // While a request is outstanding, later offsets are ignored rather than queued, so fast mouse
    // motion sends only one request.
    if (requested) return
    val backend = IdeBackend.getInstance(project)
    val getElementRange = backend.solution.hyperlinkHighlightingModel.getElementRange
    val task = getElementRange.start(args)
    requested = true
    task.result.adviseOnce(sequentialLifetimes.next()) { taskResult ->
      requested = false
      // Failed or cancelled tasks, and any other result type, evaluate to null and fall through to
      // the empty branch.
      when (val value = (taskResult as? RdTaskResult.Success<*>)?.value as? HyperlinkHighlightingResultBase) {
        is HyperlinkHighlightingResult -> {
          val range = value.textRange.toIdeaRange()
          // An empty range means nothing under the pointer is navigable.
          if (range.isEmpty) return@adviseOnce

          LOG.debug("got hyperlink for range $range")
          // The editor captured at request time is stored, so the highlight goes to the editor
          // that asked.
          browsingSession.value = BrowsingData(editor, range)
        }
        is HyperlinkHighlightingDumpModeResult -> {
          DumbService.getInstance(project).showDumbModeNotification(value.message)
        }
        else -> {}
      }
    }
  }

  private fun enterBrowseMode(lifetime: Lifetime, data: BrowsingData) {
    val (editor, range) = data
    // EMPTY_DATA has a null editor, so clearing the session installs nothing.
    if (editor == null || range.isEmpty) return
    val highlighter = addHyperlink(editor, range)
    val component = editor.contentComponent
    // The earlier cursor is saved before the hand is set and is restored when the lifetime ends.
    val prevCursor = component.cursor
    editor.contentComponent.cursor = hand
    // The key listener lets the mode update when modifiers are pressed or released while the mouse
    // is still.
    component.addKeyListener(editorKeyListener)
    editor.scrollingModel.addVisibleAreaListener(visibleAreaListener)
    // Teardown reverses every step above when the session value is replaced or the service
    // lifetime ends.
    lifetime += {
      editor.scrollingModel.removeVisibleAreaListener(visibleAreaListener)
      component.removeKeyListener(editorKeyListener)
      component.cursor = prevCursor
      editor.markupModel.removeHighlighter(highlighter)
      HintManager.getInstance().hideAllHints()
    }
  }

  /**
   * Scrolling moves the text under the pointer, so the shown range no longer matches it.
   */
  private val visibleAreaListener = object : VisibleAreaListener {
    override fun visibleAreaChanged(e: VisibleAreaEvent) {
      dropBrowsingSession()
    }
  }

  private val editorKeyListener = object : KeyAdapter() {
    override fun keyPressed(e: KeyEvent) {
      updateBrowsingMode(e.modifiers)
    }

    override fun keyReleased(e: KeyEvent) {
      updateBrowsingMode(e.modifiers)
    }
  }

  private val hyperlinkAttributes: TextAttributes
    get() {
      val globalScheme = EditorColorsManager.getInstance().globalScheme
      return globalScheme.getAttributes(EditorColors.REFERENCE_HYPERLINK_COLOR)
    }

  private fun addHyperlink(editor: Editor, range: TextRange): RangeHighlighter {
    val markupModel = editor.markupModel
    return markupModel.addRangeHighlighter(range.startOffset, range.endOffset, 6001,
                                           hyperlinkAttributes, HighlighterTargetArea.EXACT_RANGE)
  }

  private fun insideCurrentHyperlink(offset: Int): Boolean {
    val range = browsingSession.value.range
    // The end is inclusive here, unlike the selection check: with a range of 10..15, offset 15
    // still counts as inside.
    return !range.isEmpty && range.startOffset <= offset && offset <= range.endOffset
  }

  class MyEditorMouseListener : EditorMouseListener {
    /**
     * Any mouse release ends the session; editors without a project are ignored.
     */
    override fun mouseReleased(e: EditorMouseEvent) {
      val project = e.editor.project ?: return
      getInstance(project).dropBrowsingSession()
    }
  }

  class MyEditorMouseMotionListener : EditorMouseMotionListener {
    override fun mouseMoved(e: EditorMouseEvent) {
      val project = e.editor.project ?: return
      getInstance(project).handleMouseMode(e)
    }
  }

  fun dropBrowsingSession() {
    browsingSession.value = EMPTY_DATA
  }

  /**
   * Calling next() cancels the outstanding result subscription, so a late reply cannot restore a
   * stale hyperlink.
   */
  private fun dropHyperlinkRequest() {
    sequentialLifetimes.next()
    requested = false
  }

  private fun updateBrowsingMode(modifiers: Int) {
    currentBrowseMode.value = modifiersToBrowseMode(modifiers)
  }

  private fun modifiersToBrowseMode(modifiers: Int): BrowseMode {
    // With no modifiers held, the keymap is not consulted.
    if (modifiers == 0) return BrowseMode.None

    val manager = KeymapManager.getInstance()
    val activeKeymap = manager.activeKeymap
    // The order sets priority: if the same modifiers match several actions, Declaration wins, then
    // TypeDeclaration.
    if (KeymapUtil.matchActionMouseShortcutsModifiers(activeKeymap, modifiers, "GotoDeclaration"))
      return BrowseMode.Declaration
    if (KeymapUtil.matchActionMouseShortcutsModifiers(activeKeymap, modifiers, "GotoTypeDeclaration"))
      return BrowseMode.TypeDeclaration
    if (KeymapUtil.matchActionMouseShortcutsModifiers(activeKeymap, modifiers, "GotoImplementation"))
      return BrowseMode.Implementation
    return BrowseMode.None
  }

  /**
   * editor is null only in EMPTY_DATA; real sessions always carry the requesting editor.
   */
  private data class BrowsingData(val editor: Editor?, val range: TextRange)
}
