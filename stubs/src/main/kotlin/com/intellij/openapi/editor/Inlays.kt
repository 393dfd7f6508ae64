// Stand-in for the IDE host's inline elements (inlays) and fold regions of an editor: both follow
// the document's edits; a fold region is expanded or collapsed with a placeholder.
package com.intellij.openapi.editor

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.impl.RangeMarkerImpl
import com.intellij.openapi.util.Disposer
import java.awt.Point
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Renderers here need no methods, unlike the platform's, which must give calcWidthInPixels; inlays
 * and fold regions keep their offsets through range markers but have no size or painting.
 */
interface EditorCustomElementRenderer

class Inlay<T : EditorCustomElementRenderer> internal constructor(
  val editor: Editor, offset: Int, val isRelatedToPrecedingText: Boolean, val renderer: T, private val model: InlayModel
) : Disposable {
  private val marker = RangeMarkerImpl(editor.document, offset, offset).also { it.stickingToRight = !isRelatedToPrecedingText }
  val offset: Int get() = marker.startOffset
  val isValid: Boolean get() = marker.isValid
  var updates = 0
    private set

  /**
   * Only counts calls here; the platform's update recomputes the inlay's size and repaints it.
   */
  fun update() { updates++ }

  override fun dispose() {
    marker.dispose()
    model.removed(this)
  }

  override fun toString() = "Inlay($offset, $renderer)"
}

class InlayModel(private val editor: Editor) {
  private val inlays = CopyOnWriteArrayList<Inlay<*>>()
  var considerCaretPositionOnDocumentUpdates = true
    private set

  fun <T : EditorCustomElementRenderer> addInlineElement(offset: Int, relatesToPrecedingText: Boolean, renderer: T): Inlay<T> =
    Inlay(editor, offset, relatesToPrecedingText, renderer, this).also { inlays.add(it) }

  fun getInlineElementsInRange(startOffset: Int, endOffset: Int): List<Inlay<*>> =
    inlays.filter { it.isValid && it.offset in startOffset..endOffset }.sortedBy { it.offset }

  fun hasInlineElementAt(offset: Int) = inlays.any { it.isValid && it.offset == offset }
  /** Visual columns here are offsets in the line (inlays take no column). */
  fun hasInlineElementAt(visualPosition: VisualPosition) =
    hasInlineElementAt(editor.logicalPositionToOffset(editor.visualToLogicalPosition(visualPosition)))
  fun execute(batchMode: Boolean, operation: Runnable) = operation.run()
  fun setConsiderCaretPositionOnDocumentUpdates(value: Boolean) { considerCaretPositionOnDocumentUpdates = value }

  internal fun removed(inlay: Inlay<*>) { inlays.remove(inlay) }
}

class FoldRegion internal constructor(val editor: Editor, start: Int, end: Int, val placeholderText: String) :
  RangeMarkerImpl(editor.document, start, end) {
  var isExpanded = true
}

open class FoldingModel(private val editor: Editor) {
  private val regions = CopyOnWriteArrayList<FoldRegion>()

  val allFoldRegions: Array<FoldRegion> get() = regions.filter { it.isValid }.sortedBy { it.startOffset }.toTypedArray()

  /** Null when the range is empty or crosses (without nesting) a region that is there. */
  fun createFoldRegion(startOffset: Int, endOffset: Int, placeholder: String, group: Any?, neverExpands: Boolean): FoldRegion? {
    // Regions can be created, removed and expanded here outside a batch folding operation; the
    // platform's folding model refuses such changes outside one.
    if (startOffset >= endOffset) return null
    val conflict = allFoldRegions.any {
      (it.startOffset == startOffset && it.endOffset == endOffset) ||
      (it.startOffset < startOffset && startOffset < it.endOffset && it.endOffset < endOffset) ||
      (startOffset < it.startOffset && it.startOffset < endOffset && endOffset < it.endOffset)
    }
    if (conflict) return null
    return FoldRegion(editor, startOffset, endOffset, placeholder).also { regions.add(it) }
  }

  fun getFoldRegion(startOffset: Int, endOffset: Int): FoldRegion? = allFoldRegions.firstOrNull { it.startOffset == startOffset && it.endOffset == endOffset }

  fun removeFoldRegion(region: FoldRegion) {
    regions.remove(region)
    region.dispose()
  }

  fun getFoldingPlaceholderAt(p: Point): FoldRegion? {
    val offset = editor.logicalPositionToOffset(editor.xyToLogicalPosition(p))
    return allFoldRegions.firstOrNull { !it.isExpanded && it.startOffset == offset }
  }

  fun runBatchFoldingOperationDoNotCollapseCaret(operation: Runnable) = operation.run()
}
