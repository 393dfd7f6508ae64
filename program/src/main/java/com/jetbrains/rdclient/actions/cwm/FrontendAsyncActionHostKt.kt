@file:JvmName("FrontendAsyncActionHostKt")

package com.jetbrains.rdclient.actions.cwm

import com.intellij.openapi.actionSystem.ActionManager

/**
 * Throws for an unregistered ID; falls back to the ID itself when the template presentation has no
 * text.
 */
fun actionName(actionId: String): String {
  val action = ActionManager.getInstance().getAction(actionId) ?: throw Exception("Can not find action with ID '$actionId'")
  return action.templatePresentation.text ?: actionId
}
