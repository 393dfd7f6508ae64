// Stand-in for the IDE host API's editor events and listeners: only the members the project calls.
package com.intellij.openapi.editor.event

import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.util.TextRange
import java.awt.Rectangle

class CaretEvent(val caret: Caret, val oldPosition: LogicalPosition, val newPosition: LogicalPosition) {
  val editor: Editor get() = caret.editor
}

interface CaretListener : java.util.EventListener {
  fun caretPositionChanged(event: CaretEvent) {}
  fun caretAdded(event: CaretEvent) {}
  fun caretRemoved(event: CaretEvent) {}
}

class SelectionEvent(val editor: Editor, val oldRange: TextRange, val newRange: TextRange)

interface SelectionListener : java.util.EventListener {
  fun selectionChanged(e: SelectionEvent) {}
}

class VisibleAreaEvent(val editor: Editor, val oldRectangle: Rectangle?, val newRectangle: Rectangle)

interface VisibleAreaListener : java.util.EventListener {
  fun visibleAreaChanged(e: VisibleAreaEvent)
}

class EditorFactoryEvent(val factory: com.intellij.openapi.editor.EditorFactory, val editor: Editor)

interface EditorFactoryListener : java.util.EventListener {
  fun editorCreated(event: EditorFactoryEvent) {}
  fun editorReleased(event: EditorFactoryEvent) {}
}
