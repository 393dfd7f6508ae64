// Stand-in for the IDE host API's editor mouse events: only the members the project calls.
package com.intellij.openapi.editor.event

import com.intellij.openapi.editor.Editor
import java.awt.event.MouseEvent

enum class EditorMouseEventArea { EDITING_AREA, LINE_MARKERS_AREA }

class EditorMouseEvent(val editor: Editor, val mouseEvent: MouseEvent, val area: EditorMouseEventArea) {
  val isConsumed: Boolean get() = mouseEvent.isConsumed
}

interface EditorMouseListener : java.util.EventListener {
  fun mouseClicked(e: EditorMouseEvent) {}
  fun mouseReleased(e: EditorMouseEvent) {}
}

interface EditorMouseMotionListener : java.util.EventListener {
  fun mouseMoved(e: EditorMouseEvent) {}
}
