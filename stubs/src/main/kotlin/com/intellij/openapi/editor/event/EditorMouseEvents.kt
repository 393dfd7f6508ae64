// Stand-in for the IDE host API's editor mouse events: only the members the project calls.
package com.intellij.openapi.editor.event

import com.intellij.openapi.editor.Editor
import java.awt.event.MouseEvent

enum class EditorMouseEventArea { EDITING_AREA, LINE_NUMBERS_AREA, ANNOTATIONS_AREA, LINE_MARKERS_AREA, FOLDING_OUTLINE_AREA }

class EditorMouseEvent(val editor: Editor, val mouseEvent: MouseEvent, val area: EditorMouseEventArea)

interface EditorMouseListener : java.util.EventListener {
  fun mouseClicked(e: EditorMouseEvent) {}
  fun mouseReleased(e: EditorMouseEvent) {}
}

interface EditorMouseMotionListener : java.util.EventListener {
  fun mouseMoved(e: EditorMouseEvent) {}
  fun mouseDragged(e: EditorMouseEvent) {}
}
