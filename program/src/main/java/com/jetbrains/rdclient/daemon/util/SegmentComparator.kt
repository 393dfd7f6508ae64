/*
 * Sorts segments by start ascending. On an equal start the larger end comes first, so enclosing
 * ranges precede nested ones.
 */
package com.jetbrains.rdclient.daemon.util

import com.intellij.openapi.util.Segment

object SegmentComparator : Comparator<Segment> {
  override fun compare(h1: Segment, h2: Segment): Int {
    val compare = h1.startOffset.compareTo(h2.startOffset)
    if (compare != 0) return compare
    return h2.endOffset.compareTo(h1.endOffset)
  }
}
