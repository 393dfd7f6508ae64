// Stand-in for the IDE host's markup models: range highlighters on a document (one model per
// document and project) or on an editor; listeners hear additions, attribute changes and removals.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.ex.MarkupModelEx
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.editor.impl.event.MarkupModelListener
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.editor.markup.LineMarkerRenderer
import com.intellij.openapi.editor.markup.MarkupEditorFilter
import com.intellij.openapi.editor.markup.MarkupModel
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.editor.markup.SeparatorPlacement
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.util.Processor
import java.awt.Color
import java.util.concurrent.CopyOnWriteArrayList
import java.util.function.Consumer

open class MarkupModelImpl(private val document: Document) : UserDataHolderBase(), MarkupModelEx {
  private val highlighters = CopyOnWriteArrayList<RangeHighlighterImpl>()
  private val listeners = CopyOnWriteArrayList<MarkupModelListener>()

  override fun getDocument() = document
  override fun getAllHighlighters(): Array<RangeHighlighter> = highlighters.filter { it.isValid }.toTypedArray()

  override fun addRangeHighlighter(key: TextAttributesKey?, startOffset: Int, endOffset: Int, layer: Int, targetArea: HighlighterTargetArea) =
    addRangeHighlighterAndChangeAttributes(key, startOffset, endOffset, layer, targetArea, false, null)

  /**
   * The isPersistent argument is ignored here, so every highlighter is a plain range marker,
   * whereas the platform makes a persistent highlighter that follows its line through edits.
   */
  override fun addRangeHighlighterAndChangeAttributes(key: TextAttributesKey?, startOffset: Int, endOffset: Int, layer: Int,
                                                      targetArea: HighlighterTargetArea, isPersistent: Boolean,
                                                      changeAttributesAction: Consumer<in RangeHighlighterEx>?): RangeHighlighterEx {
    val highlighter = RangeHighlighterImpl(this, startOffset, endOffset, layer, targetArea)
    highlighter.setTextAttributesKey(key)
    changeAttributesAction?.accept(highlighter)
    highlighters.add(highlighter)
    listeners.forEach { it.afterAdded(highlighter) }
    return highlighter
  }

  override fun changeAttributesInBatch(highlighter: RangeHighlighterEx, changeAttributesAction: Consumer<in RangeHighlighterEx>) {
    changeAttributesAction.accept(highlighter)
    // Listeners always hear both flags as true and are told even when nothing changed, while the
    // platform works out which kinds of attributes changed and stays quiet when none did.
    listeners.forEach { it.attributesChanged(highlighter, true, true) }
  }

  override fun removeHighlighter(highlighter: RangeHighlighter) {
    if (!highlighters.contains(highlighter)) return
    listeners.forEach { it.beforeRemoved(highlighter as RangeHighlighterEx) }
    highlighters.remove(highlighter)
    highlighter.dispose()
  }

  override fun removeAllHighlighters() = highlighters.forEach { removeHighlighter(it) }

  override fun processRangeHighlightersOverlappingWith(start: Int, end: Int, processor: Processor<in RangeHighlighterEx>): Boolean {
    for (h in highlighters) {
      if (h.isValid && h.startOffset <= end && h.endOffset >= start && !processor.process(h)) return false
    }
    return true
  }

  override fun addMarkupModelListener(parentDisposable: Disposable, listener: MarkupModelListener) {
    listeners.add(listener)
    Disposer.register(parentDisposable, object : Disposable { override fun dispose() { listeners.remove(listener) } })
  }

  internal fun fireAttributesChanged(highlighter: RangeHighlighterImpl) {
    if (highlighters.contains(highlighter)) listeners.forEach { it.attributesChanged(highlighter, true, true) }
  }
}

/** The markup of a document, shared by its editors. */
object DocumentMarkupModel {
  private val KEY = Key<MutableMap<Project?, MarkupModelImpl>>("DocumentMarkupModel")

  /**
   * The create argument is ignored, so a model is always made and returned, whereas the platform
   * gives null when create is false and the document has no model yet.
   */
  @JvmStatic fun forDocument(document: Document, project: Project?, create: Boolean): MarkupModel = synchronized(document) {
    val models = document.getUserData(KEY) ?: HashMap<Project?, MarkupModelImpl>().also { document.putUserData(KEY, it) }
    models.getOrPut(project) { MarkupModelImpl(document) }
  }
}

/** An editor's own markup; the host repaints its traffic light on request (counted for tests). */
class EditorMarkupModelImpl(document: Document) : MarkupModelImpl(document) {
  var trafficLightRepaints = 0
    private set

  fun repaintTrafficLightIcon() { trafficLightRepaints++ }
}

class RangeHighlighterImpl(private val model: MarkupModelImpl, start: Int, end: Int, private val layer: Int,
                           private val targetArea: HighlighterTargetArea) : RangeMarkerImpl(model.getDocument(), start, end), RangeHighlighterEx {
  private var key: TextAttributesKey? = null
  private var attributes: TextAttributes? = null
  private var stripeColor: Color? = null
  private var stripeTooltip: Any? = null
  private var gutter: GutterIconRenderer? = null
  private var lineMarker: LineMarkerRenderer? = null
  private var separatorColor: Color? = null
  private var separatorPlacement: SeparatorPlacement? = null
  private var filter: MarkupEditorFilter = MarkupEditorFilter { true }
  private var afterEndOfLine = false
  private var greedyLeft = false
  private var greedyRight = false
  private var visibleIfFolded = false

  override fun getLayer() = layer
  override fun getTargetArea() = targetArea
  override fun getTextAttributesKey() = key
  override fun setTextAttributesKey(key: TextAttributesKey?) { this.key = key; changed() }
  override fun getTextAttributes(scheme: EditorColorsScheme?): TextAttributes? =
    attributes ?: (scheme ?: com.intellij.openapi.editor.colors.EditorColorsManager.getInstance().globalScheme).getAttributes(key)
  override fun setTextAttributes(attributes: TextAttributes?) { this.attributes = attributes; changed() }
  override fun getErrorStripeMarkColor(scheme: EditorColorsScheme?): Color? = stripeColor ?: getTextAttributes(scheme)?.errorStripeColor
  override fun setErrorStripeMarkColor(color: Color?) { stripeColor = color; changed() }
  override fun getErrorStripeTooltip() = stripeTooltip
  override fun setErrorStripeTooltip(tooltip: Any?) { stripeTooltip = tooltip }
  override fun getGutterIconRenderer() = gutter
  override fun setGutterIconRenderer(renderer: GutterIconRenderer?) { gutter = renderer; changed() }
  override fun getLineMarkerRenderer() = lineMarker
  override fun setLineMarkerRenderer(renderer: LineMarkerRenderer?) { lineMarker = renderer; changed() }
  override fun getLineSeparatorColor() = separatorColor
  override fun setLineSeparatorColor(color: Color?) { separatorColor = color; changed() }
  override fun getLineSeparatorPlacement() = separatorPlacement
  override fun setLineSeparatorPlacement(placement: SeparatorPlacement?) { separatorPlacement = placement; changed() }
  override fun getEditorFilter() = filter
  override fun setEditorFilter(filter: MarkupEditorFilter) { this.filter = filter }
  override fun isAfterEndOfLine() = afterEndOfLine
  override fun setAfterEndOfLine(value: Boolean) { afterEndOfLine = value }
  override fun isGreedyToLeft() = greedyLeft
  override fun setGreedyToLeft(value: Boolean) { greedyLeft = value }
  override fun isGreedyToRight() = greedyRight
  override fun setGreedyToRight(value: Boolean) { greedyRight = value }
  override fun isVisibleIfFolded() = visibleIfFolded
  override fun setVisibleIfFolded(value: Boolean) { visibleIfFolded = value }
  /**
   * Both affected-area bounds are the marker's own offsets for either target area, while the
   * platform widens LINES_IN_RANGE highlighters to whole lines.
   */
  override fun getAffectedAreaStartOffset() = getStartOffset()
  override fun getAffectedAreaEndOffset() = getEndOffset()

  private fun changed() = model.fireAttributesChanged(this)

  override fun toString() = "RangeHighlighter(${getStartOffset()},${getEndOffset()}, key=$key${if (isValid()) "" else ", invalid"})"
}
