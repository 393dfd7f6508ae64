// Stand-in for the IDE host API's markup model listener.
package com.intellij.openapi.editor.impl.event

import com.intellij.openapi.editor.ex.RangeHighlighterEx

interface MarkupModelListener : java.util.EventListener {
  fun afterAdded(highlighter: RangeHighlighterEx) {}
  fun beforeRemoved(highlighter: RangeHighlighterEx) {}
  fun attributesChanged(highlighter: RangeHighlighterEx, renderersChanged: Boolean, fontStyleOrColorChanged: Boolean) {}
}
