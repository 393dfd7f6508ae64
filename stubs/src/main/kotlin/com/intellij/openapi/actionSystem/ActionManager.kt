// Stand-in for the IDE host's action manager: actions by id, registered from the plug-in
// descriptor at start and in code later.
package com.intellij.openapi.actionSystem

import java.util.concurrent.ConcurrentHashMap

class ActionManager {
  private val actions = ConcurrentHashMap<String, AnAction>()

  fun getAction(id: String): AnAction? = actions[id]
  fun getId(action: AnAction): String? = actions.entries.firstOrNull { it.value === action }?.key
  fun registerAction(id: String, action: AnAction) { actions[id] = action }
  fun replaceAction(id: String, action: AnAction) { actions[id] = action }
  fun unregisterAction(id: String) { actions.remove(id) }
  val actionIds: Set<String> get() = actions.keys.toSet()

  companion object {
    private val instance = ActionManager()
    @JvmStatic fun getInstance() = instance
  }
}
