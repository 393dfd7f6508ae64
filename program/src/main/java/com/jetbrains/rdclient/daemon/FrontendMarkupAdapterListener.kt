/*
 * Receives this adapter's batch and update events alongside the IDE markup model's per-highlighter
 * events, with empty defaults so implementers override only what they need.
 */
package com.jetbrains.rdclient.daemon

import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.editor.impl.event.MarkupModelListener

interface FrontendMarkupAdapterListener : MarkupModelListener {
  @JvmDefault
  override fun afterAdded(highlighter: RangeHighlighterEx) {}
  @JvmDefault
  override fun beforeRemoved(highlighter: RangeHighlighterEx) {}
  @JvmDefault
  override fun attributesChanged(highlighter: RangeHighlighterEx, renderersChanged: Boolean, fontStyleOrColorChanged: Boolean) {}

  /**
   * Fires once per batch, in addition to the per-highlighter removal events.
   */
  fun beforeBulkRemove(highlighters: List<RangeHighlighterEx>) {}
  fun afterBulkAdd(highlighters: List<RangeHighlighterEx>) {}
  fun afterUpdated(highlighter: RangeHighlighterEx) {}
}
