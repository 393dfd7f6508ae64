// Stand-in for the IDE host API's editor events and listeners: only the members the project calls.
package com.intellij.openapi.editor.event

import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor

/**
 * Selection and visible-area events carry no editor, ranges or rectangles here, unlike the
 * platform's.
 */
class CaretEvent(val caret: Caret) {
  val editor: Editor get() = caret.editor
}

interface CaretListener : java.util.EventListener {
  fun caretPositionChanged(event: CaretEvent) {}
  fun caretAdded(event: CaretEvent) {}
  fun caretRemoved(event: CaretEvent) {}
}

class SelectionEvent

interface SelectionListener : java.util.EventListener {
  fun selectionChanged(e: SelectionEvent) {}
}

class VisibleAreaEvent

interface VisibleAreaListener : java.util.EventListener {
  fun visibleAreaChanged(e: VisibleAreaEvent)
}

class EditorFactoryEvent(val editor: Editor)

interface EditorFactoryListener : java.util.EventListener {
  fun editorCreated(event: EditorFactoryEvent) {}
  fun editorReleased(event: EditorFactoryEvent) {}
}
