// Stand-in for the IDE host's action manager implementation: it starts with the host's own actions.
package com.intellij.openapi.actionSystem.impl

import com.intellij.openapi.actionSystem.ex.ActionManagerEx

class ActionManagerImpl : ActionManagerEx() {
  init {
    hostActions().forEach { (id, action) -> registerAction(id, action) }
  }
}
