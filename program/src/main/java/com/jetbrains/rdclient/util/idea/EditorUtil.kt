/*
 * Editor helpers for counting carets and for invoking a registered action in the editor's data
 * context, plus deprecated wrappers that forward to the rd-platform conversions imported under
 * aliases.
 */
package com.jetbrains.rdclient.util.idea

import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorKind
import com.jetbrains.rd.platform.util.idea.toEditorKind as newToEditorKind
import com.jetbrains.rd.platform.util.idea.toRdTextControlLocation as newToRdTextControlLocation
import com.jetbrains.rider.model.TextControlLocation

/**
 * True only when the caret model holds two or more carets.
 */
@Suppress("NOTHING_TO_INLINE")
fun Editor.hasMultipleEditPoints(): Boolean = this.caretModel.allCarets.count() > 1

/**
 * Runs the registered action in this editor's data context, if it is enabled there; an unknown id
 * does nothing.
 */
fun Editor.executeAction(actionId: String) {
  val action = ActionManager.getInstance().getAction(actionId) ?: return
  val dataContext = DataManager.getInstance().getDataContext(contentComponent)
  val event = AnActionEvent.createFromDataContext(ActionPlaces.UNKNOWN, null, dataContext)
  // The update runs first so the enabled flag reflects this context before actionPerformed; a
  // disabled action is skipped silently.
  action.beforeActionPerformedUpdate(event)
  if (event.presentation.isEnabled) action.actionPerformed(event)
}


/**
 * Both deprecated functions only forward to the aliased rd-platform versions, converting between
 * EditorKind and TextControlLocation.
 */
@Deprecated(message = "This API was moved to rd-platform", replaceWith = ReplaceWith("newToRdTextControlLocation()", "com.jetbrains.rd.platform.util.idea.toRdTextControlLocation"))
fun EditorKind.toRdTextControlLocation() = this.newToRdTextControlLocation()

@Deprecated(message = "This API was moved to rd-platform", replaceWith = ReplaceWith("newToEditorKind()", "com.jetbrains.rd.platform.util.idea.toEditorKind"))
fun TextControlLocation.toEditorKind() = this.newToEditorKind()
