/*
 * Turns document text and the markers laid on it (range highlighters, dump data, inlays and
 * folding regions) into an annotated string by passing each set to
 * HighlighterTextAnnotator.annotateWithTags. Every function supplies three things: the items, a
 * comparator that orders them, and lambdas giving each item's tag name and extra text. The
 * markup-model and adapter entry points first pick the highlighters and then hand the document
 * text to the string-level functions. The inlay and folding variants keep only highlighters that
 * come from the backend.
 */
package com.jetbrains.rdclient.daemon.util

import com.intellij.openapi.editor.FoldRegion
import com.intellij.openapi.editor.Inlay
import com.intellij.openapi.editor.markup.MarkupModel
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.jetbrains.rd.ide.editor.markup.HighlighterTextAnnotator
import com.jetbrains.rdclient.daemon.FrontendMarkupAdapter
import com.jetbrains.rdclient.daemon.highlighters.foldings.getFoldingInfo
import com.jetbrains.rdclient.daemon.highlighters.inlays.InlayHintRenderer
import com.jetbrains.rdclient.daemon.highlighters.inlays.getInlayInfo

/**
 * Annotates the document text with tags for the highlighters of this markup model.
 *
 * Uses the full list of highlighters or a filtered version based on the provided predicate.
 */
fun MarkupModel.annotateDocumentWithHighlighterTags(
    valueFilter: ((RangeHighlighter) -> Boolean)? = null, getTagName: (RangeHighlighter) -> String? = { HighlighterTagPrinter.getTagName(it) }
): String {
  // Both branches yield an Iterable, so one annotate call serves filtered and unfiltered lists; a
  // null filter keeps every highlighter.
  val highlighters = if (valueFilter != null) allHighlighters.filter(valueFilter) else allHighlighters.asIterable()
  return document.text.annotateTextWithRangeHighlighters(highlighters, getTagName)
}

/**
 * Same as the MarkupModel version, except that the tag-name lambda here must return a non-null
 * String.
 */
fun FrontendMarkupAdapter.annotateDocumentWithHighlighterTags(
    valueFilter: ((RangeHighlighter) -> Boolean)? = null, getTagName: (RangeHighlighter) -> String = { HighlighterTagPrinter.getTagName(it) }
): String {
  val highlighters = if (valueFilter != null) allHighlighters.filter(valueFilter) else allHighlighters.asIterable()
  return document.text.annotateTextWithRangeHighlighters(highlighters, getTagName)
}

fun String.annotateTextWithRangeHighlighters(
    highlighters: Iterable<RangeHighlighter>,
    getHighlighterTagName: (RangeHighlighter) -> String? = { HighlighterTagPrinter.getTagName(it) },
    getAdditionalText: (RangeHighlighter) -> String = { "" }
): String {
  // Highlighters are ordered by RangeHighlighterComparator, and extra text is empty unless
  // getAdditionalText supplies some.
  return HighlighterTextAnnotator.annotateWithTags(this, highlighters, RangeHighlighterComparator, getHighlighterTagName,
    getAdditionalText)
}

fun String.annotateTextWithHighlighterDumpData(
    highlighters: Iterable<HighlighterDumpData>
): String {
  return HighlighterTextAnnotator.annotateWithTags(this, highlighters, HighlighterDumpData.HighlightersDumpDataComparator,
    { it.tagName },
    { it.additionalText })
}

fun String.annotateTextWithInlays(inlays: Iterable<Inlay<*>>): String {
  // Each inlay is wrapped in an InlaySegment so that it can be ordered by its start offset.
  val inlaySegmentEntries = inlays.map(::InlaySegment)
  // Each inlay's renderer must be an InlayHintRenderer, or the cast that reads its text throws.
  return HighlighterTextAnnotator.annotateWithTags(this, inlaySegmentEntries, compareBy(InlaySegment::startOffset),
    { "inlay" },
    { (it.inlay.renderer as InlayHintRenderer).text }
  )
}

fun String.annotateTextWithInlayHighlighters(highlighters: Iterable<RangeHighlighter>): String {
  return annotateTextWithInlayHighlighters(highlighters) { "inlay" }
}

fun String.annotateTextWithInlayHighlighters(
  highlighters: Iterable<RangeHighlighter>,
  rangeTagNamePrinter: (RangeHighlighter) -> String
): String {
  // A highlighter with no inlay info yields the extra text "null", because toString is called on
  // the null.
  val inlayHighlighters = highlighters.filter { highlighter -> highlighter.isBackendInlay() }
  return HighlighterTextAnnotator.annotateWithTags(this, inlayHighlighters, FoldingHighlighterComparator, rangeTagNamePrinter,
    { highlighter -> highlighter.getInlayInfo()?.text.toString() },
  )
}

fun String.annotateTextWithFoldingRegions(foldingRegions: Iterable<FoldRegion>): String {
  // The extra text is each region's placeholder text.
  return HighlighterTextAnnotator.annotateWithTags(this, foldingRegions, FoldRegionComparator,
    { "folding" },
    { it.placeholderText }
  )
}

fun String.annotateTextWithFoldingHighlighters(highlighters: Iterable<RangeHighlighter>): String {
  return annotateTextWithFoldingHighlighters(highlighters) { "folding" }
}

fun String.annotateTextWithFoldingHighlighters(
  highlighters: Iterable<RangeHighlighter>,
  rangeTagNamePrinter: (RangeHighlighter) -> String
): String {
  val foldingHighlighters = highlighters.filter { highlighter -> highlighter.isBackendFolding() }
  // A missing folding info gives null extra text, not a string.
  return HighlighterTextAnnotator.annotateWithTags(this, foldingHighlighters, FoldingHighlighterComparator, rangeTagNamePrinter,
    { highlighter -> highlighter.getFoldingInfo()?.placeholderText }
  )
}
