// Stand-in for the IDE host's editor implementation: a primary caret and added ones with their selections, a
// visible area of a fixed number of lines, focus, listeners fired on every programmatic change, and the
// user's mouse given to the editor mouse listener extensions and gutter icons.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.CaretModel
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.EditorKind
import com.intellij.openapi.editor.EditorSettings
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.editor.ScrollingModel
import com.intellij.openapi.editor.SelectionModel
import com.intellij.openapi.editor.SoftWrapModel
import com.intellij.openapi.editor.VisualPosition
import com.intellij.openapi.editor.event.CaretEvent
import com.intellij.openapi.editor.event.CaretListener
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.EditorMouseEvent
import com.intellij.openapi.editor.event.EditorMouseEventArea
import com.intellij.openapi.editor.event.EditorMouseListener
import com.intellij.openapi.editor.event.EditorMouseMotionListener
import com.intellij.openapi.editor.event.SelectionEvent
import com.intellij.openapi.editor.event.SelectionListener
import com.intellij.openapi.editor.event.VisibleAreaEvent
import com.intellij.openapi.editor.event.VisibleAreaListener
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.ex.FocusChangeListener
import com.intellij.openapi.editor.ex.PrioritizedDocumentListener
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.psi.codeStyle.FileIndentOptionsProvider
import java.awt.Point
import java.awt.Rectangle
import java.awt.event.MouseEvent
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * Positions here ignore folds, soft wraps, inlays and tab width: a visual position equals the
 * logical one, a tab is one column, and pixels come from a fixed 8-pixel column and 16-pixel line,
 * while the platform's editor measures its font and lays out what it shows. The visible area is 20
 * lines by 80 columns from x 0, so it only scrolls vertically.
 */
class EditorComponentImpl(val editor: EditorImpl) : JPanel()

class EditorImpl(override val document: Document, override val project: Project?, override val editorKind: EditorKind) :
  UserDataHolderBase(), EditorEx {

  companion object {
    /** Set while the backend moves the caret itself; the editor then leaves it where it is. */
    @JvmField val DISABLE_CARET_POSITION_KEEPING = com.intellij.openapi.util.Key.create<Boolean>("DISABLE_CARET_POSITION_KEEPING")
    /** Set while whitespace typed before the caret must not move it. */
    @JvmField val DISABLE_CARET_SHIFT_ON_WHITESPACE_INSERTION = com.intellij.openapi.util.Key.create<Boolean>("DISABLE_CARET_SHIFT_ON_WHITESPACE_INSERTION")
    const val VISIBLE_LINES = 20
    const val CHAR_WIDTH = 8
    private val INDENT_OPTIONS_PROVIDERS = ExtensionPointName.create<FileIndentOptionsProvider>("com.intellij.fileIndentOptionsProvider")
    private val MOUSE_LISTENERS = ExtensionPointName.create<EditorMouseListener>("com.intellij.editorFactoryMouseListener")
    private val MOUSE_MOTION_LISTENERS = ExtensionPointName.create<EditorMouseMotionListener>("com.intellij.editorFactoryMouseMotionListener")
  }

  override val lineHeight = 16
  override val settings = EditorSettings()
  override var isDisposed = false
    private set
  /**
   * Follows the document's writability here; the platform's editor is a viewer only when created
   * as one, whatever the document allows.
   */
  override val isViewer: Boolean get() = !document.isWritable
  override val contentComponent = EditorComponentImpl(this)
  override val component: JComponent = JPanel().apply { add(contentComponent) }
  override val softWrapModel = object : SoftWrapModel {}
  override val markupModel = EditorMarkupModelImpl(document)
  override val inlayModel = com.intellij.openapi.editor.InlayModel(this)
  override val foldingModel = FoldingModelImpl(this)
  /**
   * Every editor here reads the global scheme, while the platform's editor keeps its own scheme,
   * which setColorsScheme can replace.
   */
  override val colorsScheme get() = com.intellij.openapi.editor.colors.EditorColorsManager.getInstance().globalScheme

  private val caretListeners = CopyOnWriteArrayList<CaretListener>()
  private val selectionListeners = CopyOnWriteArrayList<SelectionListener>()
  private val visibleAreaListeners = CopyOnWriteArrayList<VisibleAreaListener>()
  private val focusListeners = CopyOnWriteArrayList<FocusChangeListener>()

  private val caret = CaretImpl()
  /** Carets added after the primary one, in the order they were added. */
  private val secondaryCarets = CopyOnWriteArrayList<CaretImpl>()
  override val caretModel: CaretModel = CaretModelImpl()
  override val selectionModel: SelectionModel = SelectionModelImpl()
  override val scrollingModel: ScrollingModel = ScrollingModelImpl()

  /** Carets and selections follow document changes before other listeners hear of them. */
  private val documentListener = object : PrioritizedDocumentListener {
    override fun getPriority() = 50
    override fun documentChanged(event: DocumentEvent) = (listOf(caret) + secondaryCarets).forEach { it.shift(event) }
  }

  init {
    document.addDocumentListener(documentListener)
  }

  fun release() {
    isDisposed = true
    document.removeDocumentListener(documentListener)
  }

  fun throwDisposalError(message: String): Nothing = throw IllegalStateException(message)

  /** Re-reads the indent options from the code style providers. */
  override fun reinitSettings() {
    val options = INDENT_OPTIONS_PROVIDERS.extensionList.firstNotNullOfOrNull { it.getIndentOptions(this) } ?: return
    settings.setTabSize(options.TAB_SIZE)
    settings.setIndentSize(options.INDENT_SIZE)
    settings.setUseTabCharacter(options.USE_TAB_CHARACTER)
  }

  fun addFocusListener(listener: FocusChangeListener, parentDisposable: Disposable) {
    focusListeners.add(listener)
    Disposer.register(parentDisposable, object : Disposable { override fun dispose() { focusListeners.remove(listener) } })
  }

  var isFocused = false
    private set

  /** The host's focus moving to or from this editor. */
  fun setFocused(focused: Boolean) {
    if (isFocused == focused) return
    isFocused = focused
    focusListeners.forEach { if (focused) it.focusGained(this) else it.focusLost(this) }
  }

  override fun offsetToLogicalPosition(offset: Int): LogicalPosition {
    val line = document.getLineNumber(offset)
    return LogicalPosition(line, offset - document.getLineStartOffset(line))
  }
  override fun offsetToVisualPosition(offset: Int) = logicalToVisualPosition(offsetToLogicalPosition(offset))
  override fun logicalPositionToOffset(pos: LogicalPosition): Int {
    if (pos.line >= document.lineCount) return document.textLength
    val start = document.getLineStartOffset(pos.line)
    return (start + pos.column).coerceAtMost(document.getLineEndOffset(pos.line))
  }
  override fun visualToLogicalPosition(pos: VisualPosition) = LogicalPosition(pos.line, pos.column)
  override fun logicalToVisualPosition(pos: LogicalPosition) = VisualPosition(pos.line, pos.column)
  override fun xyToLogicalPosition(p: Point) = LogicalPosition(p.y / lineHeight, p.x / CHAR_WIDTH)
  override fun logicalPositionToXY(pos: LogicalPosition) = Point(pos.column * CHAR_WIDTH, pos.line * lineHeight)

  /**
   * The user's mouse at [point] of [area] ([id]: moved, released or clicked): the editor mouse
   * listener extensions hear of it, and a click in the line-marker area runs the click action of a
   * gutter icon on that line.
   */
  fun mouse(id: Int, point: Point, area: EditorMouseEventArea = EditorMouseEventArea.EDITING_AREA, modifiers: Int = 0) {
    val mouseEvent = MouseEvent(contentComponent, id, 0, modifiers, point.x, point.y, 1, false, MouseEvent.BUTTON1)
    val event = EditorMouseEvent(this, mouseEvent, area)
    // Only the two mouse listener extensions hear of the event here; the platform's editor also
    // serves listeners added to it or to the factory's multicaster.
    when (id) {
      MouseEvent.MOUSE_MOVED -> MOUSE_MOTION_LISTENERS.extensionList.forEach { it.mouseMoved(event) }
      MouseEvent.MOUSE_RELEASED -> MOUSE_LISTENERS.extensionList.forEach { it.mouseReleased(event) }
      MouseEvent.MOUSE_CLICKED -> MOUSE_LISTENERS.extensionList.forEach { it.mouseClicked(event) }
    }
    if (id != MouseEvent.MOUSE_CLICKED || area != EditorMouseEventArea.LINE_MARKERS_AREA) return
    val line = xyToLogicalPosition(point).line
    val highlighters = markupModel.allHighlighters + DocumentMarkupModel.forDocument(document, project, true).allHighlighters
    val action = highlighters.filter { document.getLineNumber(it.startOffset) == line }
      .firstNotNullOfOrNull { it.gutterIconRenderer?.clickAction } ?: return
    action.actionPerformed(com.intellij.openapi.actionSystem.AnActionEvent.createFromAnAction(action, mouseEvent, "ICON_NAVIGATION", dataContext))
  }

  override fun toString() = "EditorImpl[$document]"

  /** Types [text] char by char through the host's typed action, as the user's keys would. */
  fun type(text: String) = text.forEach {
    com.intellij.openapi.editor.actionSystem.EditorActionManager.getInstance().typedAction.actionPerformed(this, it, dataContext)
  }

  /** The data context of this editor: itself, its current caret, its project and its PSI file. */
  val dataContext: com.intellij.openapi.actionSystem.DataContext
    get() = com.intellij.openapi.actionSystem.DataContext { id ->
      when (id) {
        com.intellij.openapi.actionSystem.CommonDataKeys.EDITOR.name -> this
        com.intellij.openapi.actionSystem.CommonDataKeys.CARET.name -> caretModel.currentCaret
        com.intellij.openapi.actionSystem.CommonDataKeys.PROJECT.name -> project
        com.intellij.openapi.actionSystem.CommonDataKeys.PSI_FILE.name -> project?.let { com.intellij.psi.PsiDocumentManager.getInstance(it).getPsiFile(document) }
        else -> null
      }
    }

  private inner class CaretImpl : Caret {
    override val editor get() = this@EditorImpl
    override val caretModel get() = this@EditorImpl.caretModel
    override var offset = 0
      private set
    private var selection: TextRange? = null

    override val logicalPosition get() = offsetToLogicalPosition(offset)
    override val visualPosition get() = offsetToVisualPosition(offset)
    override val selectionStart get() = selection?.startOffset ?: offset
    override val selectionEnd get() = selection?.endOffset ?: offset
    override val selectionStartPosition get() = offsetToVisualPosition(selectionStart)
    override val selectionEndPosition get() = offsetToVisualPosition(selectionEnd)
    override val leadSelectionOffset get() = if (offset == selectionStart) selectionEnd else selectionStart
    override val leadSelectionPosition get() = offsetToVisualPosition(leadSelectionOffset)
    override val selectedText get() = selection?.let { document.getText(it) }
    override fun hasSelection() = selection.let { it != null && !it.isEmpty }

    override fun removeSelection() = select(null)
    override fun setSelection(startOffset: Int, endOffset: Int) =
      select(TextRange(minOf(startOffset, endOffset), maxOf(startOffset, endOffset)))
    override fun setSelection(startPosition: VisualPosition?, startOffset: Int, endPosition: VisualPosition?, endOffset: Int) =
      setSelection(startOffset, endOffset)

    private fun select(range: TextRange?) {
      val old = TextRange(selectionStart, selectionEnd)
      selection = range?.takeIf { !it.isEmpty }
      val new = TextRange(selectionStart, selectionEnd)
      if (old != new) selectionListeners.forEach { it.selectionChanged(SelectionEvent()) }
    }

    override fun moveToOffset(offset: Int) {
      val target = offset.coerceIn(0, document.textLength)
      if (target == this.offset) return
      this.offset = target
      val event = CaretEvent(this)
      (caretListeners + com.intellij.openapi.editor.EditorFactory.getInstance().eventMulticaster.caretListeners).forEach { it.caretPositionChanged(event) }
    }
    override fun moveToVisualPosition(pos: VisualPosition) = moveToOffset(logicalPositionToOffset(visualToLogicalPosition(pos)))

    fun shift(e: DocumentEvent) {
      fun moved(o: Int) = when {
        // A caret at the insertion offset stays before the inserted text here, while the
        // platform's caret moves past text inserted at its offset; neither DISABLE_CARET key is
        // read.
        o <= e.offset -> o
        o >= e.offset + e.oldLength -> o + e.newLength - e.oldLength
        else -> e.offset
      }
      offset = moved(offset).coerceAtMost(document.textLength)
      selection = selection?.let { TextRange(moved(it.startOffset), moved(it.endOffset)) }?.takeIf { !it.isEmpty }
    }
  }

  private inner class CaretModelImpl : CaretModel {
    override val allCarets: List<Caret> get() = listOf(caret) + secondaryCarets
    /**
     * The first caret stays primary here and removeSecondaryCarets keeps it; in the platform the
     * caret added last is primary and is the one kept.
     */
    override val primaryCaret: Caret get() = caret
    /**
     * Always the primary caret here; the platform gives the caret that runForEachCaret is
     * processing.
     */
    override val currentCaret: Caret get() = caret
    override val caretCount get() = allCarets.size
    /**
     * Always adds a caret here, even where another caret is, and keeps add order; the platform
     * returns null for a taken position or past the caret limit, and orders carets by position.
     */
    override fun addCaret(pos: VisualPosition): Caret = CaretImpl().also { added ->
      added.moveToVisualPosition(pos)
      secondaryCarets.add(added)
      caretListeners.forEach { it.caretAdded(CaretEvent(added)) }
    }
    override fun removeSecondaryCarets() = secondaryCarets.toList().forEach { removed ->
      secondaryCarets.remove(removed)
      caretListeners.forEach { it.caretRemoved(CaretEvent(removed)) }
    }
    override val offset get() = caret.offset
    override val visualPosition get() = caret.visualPosition
    override fun moveToOffset(offset: Int) = caret.moveToOffset(offset)
    override fun addCaretListener(listener: CaretListener) { caretListeners.add(listener) }
    override fun addCaretListener(listener: CaretListener, parentDisposable: Disposable) {
      addCaretListener(listener)
      Disposer.register(parentDisposable, object : Disposable { override fun dispose() = removeCaretListener(listener) })
    }
    override fun removeCaretListener(listener: CaretListener) { caretListeners.remove(listener) }
  }

  private inner class SelectionModelImpl : SelectionModel {
    /**
     * Works only on the primary caret's selection, where the platform's selection model works on
     * the current caret.
     */
    override val selectionStart get() = caret.selectionStart
    override val selectionEnd get() = caret.selectionEnd
    override val selectedText get() = caret.selectedText
    override fun hasSelection() = caret.hasSelection()
    override fun setSelection(startOffset: Int, endOffset: Int) = caret.setSelection(startOffset, endOffset)
    override fun removeSelection() = caret.removeSelection()
    override fun addSelectionListener(listener: SelectionListener) { selectionListeners.add(listener) }
    override fun addSelectionListener(listener: SelectionListener, parentDisposable: Disposable) {
      addSelectionListener(listener)
      Disposer.register(parentDisposable, object : Disposable { override fun dispose() = removeSelectionListener(listener) })
    }
    override fun removeSelectionListener(listener: SelectionListener) { selectionListeners.remove(listener) }
  }

  private inner class ScrollingModelImpl : ScrollingModel {
    private var firstVisibleLine = 0
    override val visibleArea: Rectangle get() = Rectangle(0, firstVisibleLine * lineHeight, 80 * CHAR_WIDTH, VISIBLE_LINES * lineHeight)

    override fun scrollTo(pos: LogicalPosition, scrollType: ScrollType) {
      val first = when (scrollType) {
        ScrollType.CENTER, ScrollType.CENTER_UP, ScrollType.CENTER_DOWN -> pos.line - VISIBLE_LINES / 2
        else -> when {
          pos.line < firstVisibleLine -> pos.line
          pos.line >= firstVisibleLine + VISIBLE_LINES -> pos.line - VISIBLE_LINES + 1
          else -> firstVisibleLine
        }
      }
      scrollToLine(first.coerceAtLeast(0))
    }

    override fun scrollToCaret(scrollType: ScrollType) = scrollTo(caret.logicalPosition, scrollType)

    private fun scrollToLine(line: Int) {
      if (line == firstVisibleLine) return
      firstVisibleLine = line
      visibleAreaListeners.forEach { it.visibleAreaChanged(VisibleAreaEvent()) }
    }

    override fun addVisibleAreaListener(listener: VisibleAreaListener) { visibleAreaListeners.add(listener) }
    override fun removeVisibleAreaListener(listener: VisibleAreaListener) { visibleAreaListeners.remove(listener) }
  }
}
