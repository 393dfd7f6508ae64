/*
 * Ends a typing session when an edit follows caret movement. EditorLeft and EditorRight actions
 * set a flag, and the next typed character or non-movement action reports termination and resets
 * it.
 */
package com.jetbrains.rdclient.editorActions

class TerminationOnModificationAfterMoveCaret : TypingSessionTerminationRule {
  private var isLastOperationCaretMovement = false

  override fun shouldTerminateBeforeType(c: Char): Boolean {
    val isPrevOpCaretMovement = isLastOperationCaretMovement
    isLastOperationCaretMovement = false
    return isPrevOpCaretMovement
  }

  override fun shouldTerminateBeforeAction(actionId: String): Boolean {
    val isPrevOpCaretMovement = isLastOperationCaretMovement
    // Only these two action ids count as caret movement.
    val isCurrentOpCaretMovement = "EditorLeft" == actionId || "EditorRight" == actionId
    isLastOperationCaretMovement = isCurrentOpCaretMovement
    return isPrevOpCaretMovement && !isCurrentOpCaretMovement
  }

  override fun clearState() {
    isLastOperationCaretMovement = false
  }
}
