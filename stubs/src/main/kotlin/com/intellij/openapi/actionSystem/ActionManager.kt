// Stand-in for the IDE host's action manager, the application's service: actions by id, the host's
// own ones, those of the plug-in descriptor registered at start and those registered in code later.
package com.intellij.openapi.actionSystem

import java.util.concurrent.ConcurrentHashMap

open class ActionManager {
  private val actions = ConcurrentHashMap<String, AnAction>()
  /** The action each overriding action replaced. */
  private val baseActions = java.util.Collections.synchronizedMap(java.util.IdentityHashMap<AnAction, AnAction>())

  fun getAction(id: String): AnAction? = actions[id]
  fun getActionOrStub(id: String): AnAction? = actions[id]
  fun getId(action: AnAction): String? = actions.entries.firstOrNull { it.value === action }?.key
  fun isGroup(id: String): Boolean = actions[id] is ActionGroup
  fun registerAction(id: String, action: AnAction) { actions[id] = action }
  fun replaceAction(id: String, action: AnAction) {
    val old = actions.put(id, action)
    if (old != null && action is OverridingAction) baseActions[action] = old
  }
  fun unregisterAction(id: String) { actions.remove(id)?.let { baseActions.remove(it) } }
  /** The action [overridingAction] replaced, or null. */
  fun getBaseAction(overridingAction: OverridingAction): AnAction? = baseActions[overridingAction as AnAction]

  companion object {
    @JvmStatic fun getInstance(): ActionManager =
      com.intellij.openapi.application.ApplicationManager.getApplication().getService(ActionManager::class.java)
  }
}
