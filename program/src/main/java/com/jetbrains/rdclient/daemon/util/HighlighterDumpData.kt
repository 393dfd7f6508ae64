package com.jetbrains.rdclient.daemon.util

import com.intellij.openapi.editor.FoldRegion
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.util.Segment

/**
 * One highlighter of a dump, from either side: its range, tag and placeholder or inlay text.
 */
class HighlighterDumpData(private val start: Int, private val end: Int, val tagName: String, val additionalText: String?) : Segment {
  override fun getStartOffset() = start
  override fun getEndOffset() = end

  /** By range as [SegmentComparator], then by tag, so both sides order alike. */
  object HighlightersDumpDataComparator : Comparator<HighlighterDumpData> {
    override fun compare(d1: HighlighterDumpData, d2: HighlighterDumpData): Int =
      SegmentComparator.compare(d1, d2).takeIf { it != 0 } ?: d1.tagName.compareTo(d2.tagName)
  }
}

object FoldingHighlighterComparator : Comparator<RangeHighlighter> {
  override fun compare(h1: RangeHighlighter, h2: RangeHighlighter) = SegmentComparator.compare(h1, h2)
}

object FoldRegionComparator : Comparator<FoldRegion> {
  override fun compare(r1: FoldRegion, r2: FoldRegion) = SegmentComparator.compare(r1, r2)
}
