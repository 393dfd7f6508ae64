// Stand-in for the IDE host API's tool window listener topic.
package com.intellij.openapi.wm.ex

import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.util.messages.Topic

interface ToolWindowManagerListener {
  fun toolWindowRegistered(id: String) {}
  fun stateChanged(toolWindowManager: ToolWindowManager) {}

  companion object {
    @JvmField val TOPIC = Topic.create("tool window events", ToolWindowManagerListener::class.java)
  }
}
