@file:JvmName("ActionsOverriderKt")

package com.jetbrains.rdclient.actions

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.Project
import com.jetbrains.rdclient.icons.toIdeaIcon
import com.jetbrains.rider.model.ActionModel

fun ActionManager.replaceActionCopyPresentation(actionId: String, newAction: AnAction) {
  getAndReplaceActionCopyPresentation(actionId, newAction)
}

/**
 * The presentation is filled from the model before registration. Icon stays null when the model
 * has none.
 */
fun ActionManager.registerAction(project: Project, actionId: String, newAction: AnAction, model: ActionModel) {
  with(newAction.templatePresentation) {
    text = model.text
    description = model.description
    icon = model.icon?.toIdeaIcon(project)
  }
  registerAction(actionId, newAction)
}

/**
 * Reads the old template presentation before replacing the action, then copies it so text,
 * description and icon carry over. Returns the replaced action, or null if none was registered.
 */
fun ActionManager.getAndReplaceActionCopyPresentation(actionId: String, newAction: AnAction): AnAction? {
  val oldAction = getAction(actionId)
  val oldPresentation = oldAction?.templatePresentation
  replaceAction(actionId, newAction)
  oldPresentation?.let { newAction.templatePresentation.copyFrom(it) }
  return oldAction
}

fun ActionManager.removeActionFromGroup(groupId: String, actionId: String) {
  // The group id must name a DefaultActionGroup or the cast throws. An unknown action id does
  // nothing.
  val group = getActionOrStub(groupId) as DefaultActionGroup
  val action = getActionOrStub(actionId) ?: return
  group.remove(action, this)
}
