// Stand-in for the protocol models of gutter-mark and line-marker clicks: plain classes shaped by
// their callers.
package com.jetbrains.rider.model

import com.jetbrains.rd.util.reactive.Signal

/** A click on the gutter mark [highlighterId]; the range is the line (or soft wrap) it sits on. */
data class RdGutterExecutionRequest(val highlighterId: Long, val startOffset: Int, val endOffset: Int)

class GutterMarkActionModel(key: String) : MarkupModelExtension(key) {
  val leftClick = Signal<RdGutterExecutionRequest>()
}

enum class MouseButtonKind { BUTTON1, BUTTON2, BUTTON3 }

data class LineMarkerActionEvent(val highlighterId: Long, val button: MouseButtonKind)

class LineMarkerActionModel(key: String) : MarkupModelExtension(key) {
  val click = Signal<LineMarkerActionEvent>()
}
