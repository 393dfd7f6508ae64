/*
 * Decides whether a typing session ends before a character or action.
 */
package com.jetbrains.rdclient.editorActions

interface TypingSessionTerminationRule {
  fun shouldTerminateBeforeType(c: Char):Boolean
  fun shouldTerminateBeforeAction(actionId: String):Boolean
  fun clearState()
}
