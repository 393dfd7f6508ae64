/*
 * Mirrors backend folding highlighters into fold regions of a single editor's folding model. The
 * callbacks from the markup listener drive the work. The first bulk add that contains backend
 * foldings builds the region set through initFoldings, matching it against regions already in the
 * editor. Later adds go through addFoldings. Removals and placeholder changes edit the same
 * regions. Each FoldingInfo holds a shared list of regions, one per editor, and this class only
 * touches the entry whose editor matches its own. Region changes run inside batch folding
 * operations that do not collapse around the caret.
 */
package com.jetbrains.rdclient.daemon.highlighters.foldings

import com.intellij.codeInsight.folding.impl.EditorFoldingInfo
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.FoldRegion
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.editor.impl.FoldingModelImpl
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.jetbrains.rdclient.daemon.FrontendMarkupAdapterListener
import com.jetbrains.rdclient.daemon.util.isBackendFolding

/**
 * The factory is called once per batch. The predicate it returns decides whether a newly created
 * region starts expanded.
 */
class FrontendEditorFoldingModelAdapter(val editor: Editor, val isExpandedCallbackFactory: () -> ((FoldingInfo) -> Boolean)) : FrontendMarkupAdapterListener{
  companion object {
    val logger = Logger.getInstance(FrontendEditorFoldingModelAdapter::class.java)
  }
  private val foldingModel : FoldingModelImpl = editor.foldingModel as FoldingModelImpl
  val allFoldRegions: Array<FoldRegion>
    get() = foldingModel.allFoldRegions

  private var _initialized = false
  val isInitialized
    get() = _initialized || synchronized(lock) { _initialized }
  private val lock = Object()

  override fun afterBulkAdd(highlighters: List<RangeHighlighterEx>) {
    // Skips the batch operation entirely when none of the highlighters is a backend folding.
    if (highlighters.none { highlighter -> highlighter.isBackendFolding() }) return
    foldingModel.runBatchFoldingOperationDoNotCollapseCaret {
      // Once initialized, every highlighter goes to addFoldings, which ignores those without
      // folding info. Before that, only backend foldings are passed to initFoldings.
      if (_initialized)
        addFoldings(highlighters)
      else {
        val newHighlighters = highlighters.filter {it.isBackendFolding() }
        if (newHighlighters.isNotEmpty()) {
          synchronized(lock) {
            initFoldings(newHighlighters)
            _initialized = true
          }
        }
      }
    }
  }

  private fun addFoldings(newHighlighters: Collection<RangeHighlighter>) {
    newHighlighters.forEach { h ->
      val foldingInfo = h.getFoldingInfo()
      if(foldingInfo != null) {
        val region = addOrReuseFoldRegion(h.startOffset, h.endOffset, foldingInfo)
        // A null region means the model refused the range, so nothing is recorded in the
        // FoldingInfo.
        if (region != null)
          foldingInfo.regions.add(region)
      }
    }
  }

  fun updateCollapsedStates(highlighters: List<RangeHighlighter>)
  {
    val isExpandedCallback = isExpandedCallbackFactory()
    foldingModel.runBatchFoldingOperationDoNotCollapseCaret {
      for (h in highlighters) {
        // Assumes each highlighter has folding info and already owns a region in this editor.
        // Otherwise the non-null assertion or first() throws.
        val foldingInfo = h.getFoldingInfo()!!
        val region = foldingInfo.regions.first { region -> region.editor == editor }
        region.isExpanded = isExpandedCallback(foldingInfo)
      }
    }
  }

  /**
   * Reconciles the editor's existing regions with the first batch. Regions at the same offsets are
   * reused with their expanded state. Leftover regions with no PSI mapping are deleted. Unmatched
   * highlighters get fresh regions whose state comes from the callback.
   */
  private fun initFoldings(highlighters: List<RangeHighlighter>) {
    val regionToPsiMap = EditorFoldingInfo.get(editor)
    val isExpandedCallback = isExpandedCallbackFactory()
    val oldRegions = foldingModel.allFoldRegions.toMutableList()
    val newRegions = ArrayList<RangeHighlighter>()

    fun setExpanded(region: FoldRegion, expand: Boolean) {

      //prevent collapsing when caret within
      if (region.isExpanded && !expand) {
        editor.caretModel.allCarets.forEach { caret ->
          val caretOffset = caret.offset
          // A caret at offset 0 never blocks collapsing. Example: a region spanning 10..40 with a
          // caret at 25 stays expanded.
          if (caretOffset != 0 && region.startOffset <= caretOffset && caretOffset <= region.endOffset)
            return
        }
      }

      region.isExpanded = expand
    }

    for (h in highlighters) {
      val foldingInfo = h.getFoldingInfo()!!
      val reuseCandidate = foldingModel.getFoldRegion(h.startOffset, h.endOffset)
      if(reuseCandidate != null) {
        if(isDocComment(foldingInfo))
          markAsDocComment(reuseCandidate)
        if(isDefinition(foldingInfo))
          markAsDefinition(reuseCandidate)

        var reused = reuseCandidate
        val isExpanded = reused.isExpanded
        // Taking the region out of oldRegions keeps the cleanup loop below from deleting it.
        oldRegions.remove(reused)
        // A region tied to a PSI element is swapped for one created from the backend info.
        if(regionToPsiMap.getPsiElement(reused) != null) {
          regionToPsiMap.removeRegion(reused)
          foldingModel.removeFoldRegion(reused)
          reused = createFoldRegion(h.startOffset, h.endOffset, foldingInfo)!!
        }
        //we should remove and add back folding to have new placeholder
        if(reused.placeholderText != foldingInfo.placeholderText) {
          foldingModel.removeFoldRegion(reused)
          reused = createFoldRegion(h.startOffset, h.endOffset, foldingInfo)!!
        }

        setExpanded(reused, isExpanded)
        foldingInfo.regions.add(reused)
      }
      else {
        newRegions.add(h)
      }
    }

    // Only regions that were not reused are left here. Those still mapped to a PSI element are
    // kept.
    for(oldRegion in oldRegions) {
      if (regionToPsiMap.getPsiElement(oldRegion) == null)
        foldingModel.removeFoldRegion(oldRegion)
    }

    for (h in newRegions)
    {
      val foldingInfo = h.getFoldingInfo()!!
      val region = createFoldRegion(h.startOffset, h.endOffset, foldingInfo)
      if (region != null) {
        foldingInfo.regions.add(region)
        setExpanded(region,isExpandedCallback(foldingInfo))
      }
    }
  }

  override fun beforeBulkRemove(highlighters: List<RangeHighlighterEx>) {
    if (highlighters.none { highlighter -> highlighter.isBackendFolding() }) return
    foldingModel.runBatchFoldingOperationDoNotCollapseCaret {
      for(h in highlighters) {
        val foldingInfo = h.getFoldingInfo()
        if(foldingInfo != null) {
          val foldRegions = foldingInfo.regions
          if(foldRegions != null) {
            // Only this editor's region leaves the shared list. The isValid check skips regions
            // the model has already invalidated.
            val region = foldRegions.firstOrNull{ r -> r.editor == editor}
            if (region != null) {
              foldRegions.remove(region)
              if(region.isValid)
                foldingModel.removeFoldRegion(region)
            }
          }
        }
      }
    }
  }

  override fun afterUpdated(highlighter: RangeHighlighterEx) {
    val foldingInfo = highlighter.getFoldingInfo() ?: return
    val foldRegions = foldingInfo.regions
    val region = foldRegions.firstOrNull{ r -> r.editor == editor} ?: return
    // Only a placeholder change is handled here. Otherwise the existing region is left as it is.
    if (region.placeholderText == foldingInfo.placeholderText) return
    foldingModel.runBatchFoldingOperationDoNotCollapseCaret {
      val isExpanded = region.isExpanded
      foldRegions.remove(region)
      foldingModel.removeFoldRegion(region)
      // Recreated with the same offsets and its previous expanded state.
      val newRegion = createFoldRegion(highlighter.startOffset, highlighter.endOffset, foldingInfo)!!
      newRegion.isExpanded = isExpanded
      foldRegions.add(newRegion)
    }
  }

 private fun addOrReuseFoldRegion(start: Int, end: Int, info: FoldingInfo): FoldRegion? {
    val existingRegion = foldingModel.getFoldRegion(start, end)
    var wasExpanded: Boolean? = null
    if (existingRegion != null) {
      // A region with a matching placeholder is returned as is, keeping its current expansion.
      if (existingRegion.placeholderText == info.placeholderText) {
        if (isDocComment(info))
          markAsDocComment(existingRegion)
        if (isDefinition(info))
          markAsDefinition(existingRegion)
        return existingRegion
      }
      wasExpanded = existingRegion.isExpanded
      foldingModel.removeFoldRegion(existingRegion)
    }


   val newRegion = createFoldRegion(start, end, info)
    if (newRegion != null)
    {
      // A replaced region keeps its old state. A new one is expanded unless collapsedByDefault, so
      // collapsedByDefault true gives a collapsed region.
      newRegion.isExpanded = wasExpanded ?: !info.collapsedByDefault
      return newRegion
    }

    logger.warn("Unable to insert ($start, $end) in the folding tree")

    return null
  }

  private fun createFoldRegion(start: Int, end: Int, info: FoldingInfo): FoldRegion? {
    // Creates the region with no group and with neverExpands set to false. It yields null when the
    // model rejects the range.
    val region: FoldRegion? = foldingModel.createFoldRegion(start, end, info.placeholderText, null, false)
    if (isDocComment(info) && region != null) {
      markAsDocComment(region)
    }
    if (isDefinition(info) && region != null) {
      markAsDefinition(region)
    }
    return region
  }
}
