/*
 * Adapts an inlay to Segment as an empty range at the inlay's offset.
 */
package com.jetbrains.rdclient.daemon.util

import com.intellij.openapi.editor.Inlay
import com.intellij.openapi.util.Segment

class InlaySegment(val inlay: Inlay<*>) : Segment {
  override fun getStartOffset(): Int = inlay.offset

  override fun getEndOffset(): Int = inlay.offset
}
