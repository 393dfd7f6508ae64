/*
 * Defines a markup-model dump action that passes DumpHighlighterTreeActionBase a singleton filter
 * object, so only highlighters that isBackendGutterMark accepts appear in the dump.
 */
package com.jetbrains.rdclient.internal.markup

import com.intellij.openapi.editor.markup.RangeHighlighter
import com.jetbrains.rdclient.daemon.util.isBackendGutterMark

/**
 * Keeps only highlighters that isBackendGutterMark accepts.
 */
private object DumpProtocolGutterMarksHighlighterFilter : (RangeHighlighter) -> Boolean {
  override fun invoke(highlighter: RangeHighlighter): Boolean = highlighter.isBackendGutterMark()
}

class DumpProtocolGutterMarksAction : DumpHighlighterTreeActionBase("Dump Protocol Gutter Marks") {
  /**
   * Every instance shares the same stateless filter object.
   */
  override val highlighterFilter: (RangeHighlighter) -> Boolean = DumpProtocolGutterMarksHighlighterFilter
}
