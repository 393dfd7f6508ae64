/*
 * Routes the "EditorSelectWord" action through the frontend handler, but reports it disabled on
 * the backend while a mouse event is being dispatched.
 */
package com.jetbrains.rdclient.editorActions

import com.intellij.ide.IdeEventQueue
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.jetbrains.rdclient.actions.base.FrontendEditorActionHandler
import java.awt.event.MouseEvent

class FrontendSelectWordAtCaretHandler(baseHandler: EditorActionHandler) : FrontendEditorActionHandler("EditorSelectWord", baseHandler) {
  override fun backendIsEnabledForCaret(editor: Editor, caret: Caret?, dataContext: DataContext): Boolean {
    // trueCurrentEvent is the event the IDE queue is actually processing. Only a MouseEvent blocks
    // backend enablement, and any other event, such as a key press, falls through to the
    // superclass check.
    val currentEvent = IdeEventQueue.getInstance().trueCurrentEvent
    if (currentEvent is MouseEvent) {
      return false
    }
    return super.backendIsEnabledForCaret(editor, caret, dataContext)
  }
}
