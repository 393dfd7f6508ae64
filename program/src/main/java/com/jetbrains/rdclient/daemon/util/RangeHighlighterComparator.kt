/*
 * Orders highlighters by range with SegmentComparator and breaks ties by attribute key external
 * name, treating a missing key as an empty string.
 */
package com.jetbrains.rdclient.daemon.util

import com.intellij.openapi.editor.markup.RangeHighlighter

object RangeHighlighterComparator : Comparator<RangeHighlighter> {
  override fun compare(h1: RangeHighlighter, h2: RangeHighlighter): Int {
    val compare = SegmentComparator.compare(h1, h2)
    if (compare != 0) return compare
    return (h1.attributeKey?.externalName ?: "").compareTo((h2.attributeKey?.externalName ?: ""))
  }
}
