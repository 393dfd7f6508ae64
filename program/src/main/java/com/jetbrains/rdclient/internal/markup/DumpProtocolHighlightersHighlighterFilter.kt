/*
 * Defines a markup-model dump action that passes DumpHighlighterTreeActionBase a singleton filter
 * object, so only highlighters that isBackendHighlighter accepts appear in the dump.
 */
package com.jetbrains.rdclient.internal.markup

import com.intellij.openapi.editor.markup.RangeHighlighter
import com.jetbrains.rdclient.daemon.util.isBackendHighlighter

/**
 * Keeps only highlighters that isBackendHighlighter accepts.
 */
private object DumpProtocolHighlightersHighlighterFilter : (RangeHighlighter) -> Boolean {
  override fun invoke(highlighter: RangeHighlighter): Boolean = highlighter.isBackendHighlighter()
}

class DumpProtocolHighlightersAction : DumpHighlighterTreeActionBase("Dump Protocol Highlighters") {
  /**
   * Every instance shares the same stateless filter object.
   */
  override val highlighterFilter: (RangeHighlighter) -> Boolean = DumpProtocolHighlightersHighlighterFilter
}
